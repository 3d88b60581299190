package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): the native
 * log's switches. Plain: there is no native log.
 */
public class Logging {

    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    public static void enableLogTimeStamps() {
    }

    public static void enableLogThreads() {
    }
}
