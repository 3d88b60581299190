package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): the GL context
 * that video views share. Plain: no GL here.
 */
public class EglBase {

    public static class Context {
    }

    private final Context context = new Context();

    public Context getEglBaseContext() {
        return context;
    }
}
