package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): the native
 * log written to rotating files in a folder. Plain: no native log, nothing is written.
 */
public class CallSessionFileRotatingLogSink {

    public CallSessionFileRotatingLogSink(String dirPath, Logging.Severity severity) {
    }

    public void dispose() {
    }
}
