package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): results of creating and
 * setting session descriptions.
 */
public interface SdpObserver {
    void onCreateFailure(String error);

    void onSetSuccess();

    void onSetFailure(String error);
}
