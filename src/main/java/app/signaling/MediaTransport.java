package app.signaling;

/**
 * The publishing side of a peer connection; its state is set when the connection is reset.
 */
final class MediaTransport {
    int state;

    /**
     * The value is stored as given; no range is checked here.
     */
    void setState(int state) {
        this.state = state;
    }
}
