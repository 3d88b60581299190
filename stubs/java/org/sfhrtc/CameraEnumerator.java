package org.sfhrtc;

/** Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): lists the cameras. */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);
}
