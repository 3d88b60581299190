/*
 * Builds a conference snapshot from a signaling message. The room id, host and optional tid come
 * from the message, and each entry of room.participants becomes a Participant. Each entry of
 * room.streams becomes a RemoteStream, or a MixedStream when its type is "mixed". The participant
 * whose id equals the message's own id is kept as self. Both lists are synchronized lists, and
 * their own lock objects also guard each add and the handing out of the stream view.
 */
package app.signaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConferenceInfo {
    private String roomId;
    final List<Participant> participants = Collections.synchronizedList(new ArrayList<>());;
    private final Object participantsLock = new Object();
    private Participant self;
    final List<RemoteStream> remoteStreams = Collections.synchronizedList(new ArrayList<>());;
    private final Object streamsLock = new Object();
    private String host;
    private String tid;

    ConferenceInfo(JSONObject msgObj) throws JSONException {
        parse(msgObj);
    }

    private void parse(JSONObject msgObj) throws JSONException {
        JSONObject conf = msgObj.getJSONObject("room");

        this.roomId = conf.getString("id");

        this.host = msgObj.getString("host");

        // A missing or non-string tid only prints a stack trace and leaves tid null. Every other
        // key read here throws JSONException out of the constructor.
        try {
            this.tid = msgObj.getString("tid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = conf.getJSONArray("participants");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Participant p = new Participant(jsonObject);
            synchronized (participantsLock) {
                participants.add(p);
            }
            // The message id is read again for each participant. If no participant id matches,
            // self stays null.
            if (p.participantId.equals(msgObj.getString("id"))) {
                self = p;
            }
        }

        jsonArray = conf.getJSONArray("streams");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            RemoteStream stream;
            String type = jsonObject.getString("type");
            if (type.equals("mixed")) {
                stream = new MixedStream(jsonObject);
            } else {
                stream = new RemoteStream(jsonObject);
            }
            synchronized (streamsLock) {
                remoteStreams.add(stream);
            }
        }
    }

    public List<RemoteStream> getRemoteStreams() {
        synchronized (streamsLock) {
            // Returns a read-only view of the live list, so streams added later show through it.
            return Collections.unmodifiableList(remoteStreams);
        }
    }

    public Participant getSelf() {
        return self;
    }

    public String getHost() {
        return host;
    }

    public String getTid() {
        return tid;
    }

    @Override
    public String toString() {
        return "ConferenceInfo{" +
                "participants=" + participants +
                ", parLock=" + participantsLock +
                ", remoteStreams=" + remoteStreams +
                ", streamLock=" + streamsLock +
                ", id='" + roomId + '\'' +
                ", tid='" + tid + '\'' +
                ", host='" + host + '\'' +
                ", self=" + self +
                '}';
    }
    
}
