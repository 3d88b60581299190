package app.base;

/**
 * A video source for publishing: its kind, size and frame rate.
 */
public interface CaptureSource {
    /**
     * CAMERA is the only source type MediaTrack.Source defines.
     */
    MediaTrack.Source.SourceType getCameraType();

    int getWidth();

    int getHeight();

    int getFrameRate();

    void dispose();
}
