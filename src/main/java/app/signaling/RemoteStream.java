package app.signaling;

import app.base.MediaStream2;

import org.json.JSONException;
import org.json.JSONObject;
import org.sfhrtc.MediaStream;

/**
 * A stream of another participant, as listed in the room's "streams"; it gets its media once the
 * peer connection adds it.
 */
public class RemoteStream extends MediaStream2 {
    public final String id;
    /**
     * Null until the peer connection adds the stream.
     */
    MediaStream mediaStream;

    RemoteStream(JSONObject json) throws JSONException {
        // Throws JSONException when the entry has no "id".
        this.id = json.getString("id");
    }

    void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    /**
     * Every listener registered on MediaStream2 is told that the stream ended.
     */
    void notifyRemoved() {
        for (Listener listener : listeners) {
            listener.onEnded();
        }
    }
}
