package app.base;

/**
 * A track of a stream, by id.
 */
public final class TrackInfo {
    public final String id;

    /**
     * Fixed at construction; there is no check for a null or empty id.
     */
    public TrackInfo(String id) {
        this.id = id;
    }
}
