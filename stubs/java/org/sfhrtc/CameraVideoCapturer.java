package org.sfhrtc;

/** Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): a camera capturer's callbacks. */
public interface CameraVideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
