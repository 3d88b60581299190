/*
 * Wraps a Camera1 capturer so it can act as a CaptureSource. A static factory picks a camera by
 * facing, builds the capturer, and records the requested width, height and frame rate, which the
 * getters report back. Disposal is tied to initialization through the started flag, so only a
 * capturer that went through initialize passes dispose on to the base class.
 */
package app.capture;

import android.content.Context;

import app.base.CaptureSource;
import app.base.MediaTrack;

import org.sfhrtc.Camera1Capturer;
import org.sfhrtc.Camera1Enumerator;
import org.sfhrtc.CameraEnumerator;
import org.sfhrtc.CameraVideoCapturer;
import org.sfhrtc.CapturerObserver;
import org.sfhrtc.SurfaceTextureHelper;

public final class ConfiguredCameraCapturer extends Camera1Capturer implements CaptureSource {
    /**
     * Requested capture size and rate, written once by create and otherwise only reported through
     * the getters.
     */
    private int width;
    private int height;
    private int frameRate;
    /**
     * Set to true in initialize and checked by dispose.
     */
    private boolean started = false;

    private ConfiguredCameraCapturer(String cameraName,
                                     boolean captureToTexture, boolean front,
                                     CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        super(cameraName, eventsHandler, captureToTexture);
    }

    @Override
    public MediaTrack.Source.SourceType getCameraType() {
        return MediaTrack.Source.SourceType.CAMERA;
    }

    @Override
    public int getFrameRate() {
        return frameRate;
    }

    /**
     * The device name is resolved before construction because the base constructor needs it. Size
     * and rate are written afterwards because the constructor does not take them.
     */
    public static ConfiguredCameraCapturer create(int width, int height, int frameRate,
                                                  boolean captureToTexture, boolean front,
                                                  CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        String cameraName = findCameraName(captureToTexture, front);
        ConfiguredCameraCapturer capturer = new ConfiguredCameraCapturer(
                cameraName, captureToTexture, front, eventsHandler);

        capturer.width = width;
        capturer.height = height;
        capturer.frameRate = frameRate;
        return capturer;
    }

    @Override
    public void dispose() {
        // Calling dispose on a capturer that was never initialized does nothing instead of
        // reaching the base class.
        if (started) {
            super.dispose();
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        super.initialize(surfaceTextureHelper, applicationContext, capturerObserver);
        started = true;
    }

    // Picks the first camera facing the requested way, falling back to the first device.
    private static String findCameraName(boolean captureToTexture, boolean front) {
        // Example: with device A facing back and device B facing front, front=true stops the loop
        // at B. The fallback reads index 0, so at least one device must be enumerated.
        String cameraName = null;
        CameraEnumerator enumerator = new Camera1Enumerator(captureToTexture);
        for (String deviceName : enumerator.getDeviceNames()) {
            boolean ok = front ? enumerator.isFrontFacing(deviceName)
                    : !enumerator.isFrontFacing(deviceName);
            if (ok) {
                cameraName = deviceName;
                break;
            }
        }
        return cameraName == null ? enumerator.getDeviceNames()[0] : cameraName;
    }

    @Override
    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler switchEventsHandler) {
        super.switchCamera(switchEventsHandler);
    }
}
