package app.signaling;

/**
 * The subscribing side of a peer connection; stopped when the connection is reset.
 */
final class MediaSession {
    boolean stopped;

    /**
     * This only sets the flag; nothing here stops any media.
     */
    void stop() {
        stopped = true;
    }
}
