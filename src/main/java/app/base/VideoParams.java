package app.base;

import org.sfhrtc.RtpParameters;

/**
 * Video parameters of a published track. Codec, degradation preference and simulcast layer counts
 * are one for all tracks.
 */
public final class VideoParams {
    /**
     * Static and shared by all tracks: setting any of these changes every VideoParams.
     */
    public static String codec;
    public static RtpParameters.DegradationPreferenceType degradationPreference;
    /**
     * The layer counts are 0 until something sets them.
     */
    public static int spatialLayers;
    public static int temporalLayers;
    public final TrackInfo trackInfo;

    public VideoParams(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }
}
