package app.base;

/**
 * A stream of the conference (published or remote) with the kind of its source.
 */
public abstract class MediaTrack {
    /**
     * Null until a subclass sets it, so getSourceInfo may return null.
     */
    protected Source sourceInfo;

    public Source getSourceInfo() {
        return sourceInfo;
    }

    public static class Source {
        /**
         * Mutable, so changing it changes every stream that shares this Source.
         */
        public SourceType video;

        public Source(SourceType video) {
            this.video = video;
        }

        public enum SourceType {
            CAMERA
        }
    }
}
