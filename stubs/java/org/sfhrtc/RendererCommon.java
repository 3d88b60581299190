package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): how a video
 * view scales its frames.
 */
public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_CROP, SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
