package app.base;

/**
 * Audio parameters of a published track. The codec is one for all tracks.
 */
public final class AudioParams {
    /**
     * Static, so setting it changes the codec of every AudioParams at once.
     */
    public static String codec;
    public final TrackInfo trackInfo;

    public AudioParams(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }
}
