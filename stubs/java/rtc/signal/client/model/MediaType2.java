package rtc.signal.client.model;

/**
 * Stand-in for the RTC SDK core's media kind of a stream (the core, rtc.*, can't be had).
 */
public enum MediaType2 {
    AUDIO, VIDEO, AUDIO_AND_VIDEO
}
