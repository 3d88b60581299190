package org.sfhrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): a remote stream with its
 * video tracks.
 */
public class MediaStream {
    public final List<MediaStreamTrack> videoTracks = new ArrayList<>();
}
