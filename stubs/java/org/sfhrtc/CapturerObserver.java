package org.sfhrtc;

/** Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): told when capturing starts and stops. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
