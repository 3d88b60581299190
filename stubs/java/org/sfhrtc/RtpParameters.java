package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): what the
 * encoder gives up first when bandwidth is short.
 */
public class RtpParameters {
    public DegradationPreferenceType degradationPreferenceType;

    public enum DegradationPreferenceType {
        DISABLED, MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION, BALANCED
    }
}
