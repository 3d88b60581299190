package app.signaling;

import app.base.Constraint;
import app.base.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What to receive of a remote stream: its video tracks and audio constraints.
 */
public final class MediaOptions {
    /**
     * Both parts always exist and the fields are final, so callers fill the lists in place.
     */
    public final Video video = new Video();
    public final Audio audio = new Audio();

    public static final class Video {
        public final List<TrackInfo> tracks = new ArrayList<>();
    }

    public static final class Audio {
        public final List<Constraint> constraints = new ArrayList<>();
    }
}
