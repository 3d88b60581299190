/*
 * Participant built from one entry of the room's participant list. The id, role and user keys must
 * all be present, or the constructor throws JSONException.
 */
package app.signaling;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Participant {
    public final String participantId;

    private List<Listener> callbacks;

    Participant(JSONObject jsonParticipant) throws JSONException {
        this.participantId = jsonParticipant.getString("id");
        String role = jsonParticipant.getString("role");
        String userId = jsonParticipant.getString("user");
    }

    void notifyListeners() {
        // Without a callbacks list, nothing is notified.
        if (callbacks != null) {
            for (Listener listener : callbacks) {
                listener.onChanged();
            }
        }
    }

    public interface Listener {
        void onChanged();
    }


}
