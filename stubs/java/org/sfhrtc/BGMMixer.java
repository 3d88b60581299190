package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): mixing of
 * background music into the call. Plain: nothing is ever mixed, so stopping has nothing to stop.
 */
public class BGMMixer {

    public static int StopAudioMixing() {
        return 0;
    }
}
