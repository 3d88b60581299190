package app.base;

/**
 * A local stream published to the conference.
 */
public class PublishStream extends MediaTrack {
    public PublishStream(Source sourceInfo) {
        // Stored as given, with no check for null.
        this.sourceInfo = sourceInfo;
    }
}
