/*
 * Keeps three in-memory id lists for message reminders (users, rooms, roster entries), plus the
 * sound and vibration switches that are stored in app preferences. The single instance is built on
 * the first getInstance call. When the REMIND_MESSAGE feature is supported, it starts a background
 * load that merges stored ids into the lists. Add, remove and clear do nothing while the feature
 * is off. The is...Reminded queries always read the lists, which then stay empty and answer false.
 */
package app.common;

import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.PushChatMessage;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.data.sp.AppPreferences;
import com.example.data.sp.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageRemindManager extends BaseManager {
    /**
     * Created lazily by getInstance: it is checked once without a lock and again under the class
     * lock, so only the first caller constructs it.
     */
    private static MessageRemindManager instance;
    private final List<String> userReminds = new ArrayList<>();
    private final List<String> roomReminds = new ArrayList<>();
    private final List<String> rosterReminds = new ArrayList<>();
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    /**
     * Captured once in the constructor, so later feature changes do not affect this instance.
     */
    private boolean enabled;
    /**
     * Set only at the end of the background load; it stays false when the feature is off, because
     * no load is started.
     */
    private boolean loaded;

    private MessageRemindManager() {
        // The sound and vibration switches are read at once (the settings screen shows them as soon as it opens,
        // and a message may sound before the reminders are loaded); they do not depend on the reminders feature.
        soundEnabled = PreferenceUtil.getBoolean2(AppPreferences.getAppSettingsName(), "notifySound", true);
        vibrationEnabled = PreferenceUtil.getBoolean2(AppPreferences.getAppSettingsName(), "notifyVibration", true);
        this.enabled = FeatureChecker.getInstance().supports(Feature.FeatureType.REMIND_MESSAGE);
        if (this.enabled) {
            this.loadReminders();
        }
    }

    public static MessageRemindManager getInstance() {
        if (instance == null) {
            synchronized (MessageRemindManager.class) {
                if (instance == null) {
                    instance = new MessageRemindManager();
                }
            }
        }

        return instance;
    }

    /**
     * The constructor returns before the lists are filled; isLoaded turns true only after all
     * three reads have been merged.
     */
    private void loadReminders() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // a reminder added while this loads (the manager is made on first use) is not counted twice
                addAbsent(userReminds, UserUtil.getReminds());
                addAbsent(rosterReminds, RosterUtil.getReminds());
                addAbsent(roomReminds, RoomUtil.getReminds());
                loaded = true;
            }
        });
    }

    /** Each id is held once, so that one removal unmutes it. */
    private static void addAbsent(List<String> reminds, List<String> ids) {
        // Locks on the target list itself, the same monitor the queries and removals use. Example:
        // reminds [a] with ids [a, b] becomes [a, b].
        synchronized (reminds) {
            for (String id : ids) {
                if (!reminds.contains(id)) {
                    reminds.add(id);
                }
            }
        }
    }

    public void addRoomReminder(String rosterId) {
        if (this.enabled) {
            addAbsent(this.roomReminds, Collections.singletonList(rosterId));
        }

    }

    public void addRosterReminder(String rosterId) {
        if (this.enabled) {
            addAbsent(this.rosterReminds, Collections.singletonList(rosterId));
        }
    }

    public void addUserReminder(String id) {
        if (this.enabled) {
            addAbsent(this.userReminds, Collections.singletonList(id));
        }
    }

    /**
     * Each list is cleared under its own lock, one after another, so a concurrent reader may
     * briefly see some lists empty and others not.
     */
    public void clearReminders() {
        if (this.enabled) {
            synchronized(this.userReminds) {
                this.userReminds.clear();
            }

            synchronized(this.roomReminds) {
                this.roomReminds.clear();
            }

            synchronized(this.rosterReminds) {
                this.rosterReminds.clear();
            }
        }

    }

    public boolean isRosterReminded(String id) {
        synchronized(this.rosterReminds) {
            return this.rosterReminds.contains(id);
        }
    }

    public boolean isRoomReminded(String id) {
        synchronized(this.roomReminds) {
            return this.roomReminds.contains(id);
        }
    }

    public boolean isUserReminded(String id) {
        synchronized(this.userReminds) {
            return this.userReminds.contains(id);
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isChatReminded(Chat chat) {
        // && binds tighter than ||, so this reads user OR (group AND room) OR roster. The room
        // list is consulted only for group chats, while the roster list is consulted for every
        // chat; a non-group chat whose jid is only in roomReminds gives false.
        return this.isUserReminded(chat.getServerId()) || chat.isGroup() && this.isRoomReminded(chat.getJidAndPort()) || this.isRosterReminded(chat.getJidAndPort());
    }

    public boolean isPushMessageReminded(PushChatMessage msg) {
        // Same grouping as isChatReminded, using the push message's server id, room flag and
        // sender jid.
        return this.isUserReminded(msg.getPushMessage().getServerId()) || msg.getPushMessage().isRoom() && this.isRoomReminded(msg.getPushMessage().getFromJidAndPort()) || this.isRosterReminded(msg.getPushMessage().getFromJidAndPort());
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return this.vibrationEnabled;
    }

    public void removeRoomReminder(String id) {
        if (this.enabled) {
            synchronized(this.roomReminds) {
                this.roomReminds.remove(id);
            }
        }

    }

    public void removeRosterReminder(String id) {
        if (this.enabled) {
            synchronized(this.rosterReminds) {
                this.rosterReminds.remove(id);
            }
        }
    }

    public void removeUserReminder(String id) {
        if (this.enabled) {
            synchronized(this.userReminds) {
                this.userReminds.remove(id);
            }
        }
    }

    public void setSoundEnabled(boolean soundEnabled) {
        // Writes the preference only on an actual change; at startup the value defaults to true
        // when it was never written.
        if (this.soundEnabled != soundEnabled) {
            this.soundEnabled = soundEnabled;
            PreferenceUtil.putBoolean(AppPreferences.getAppSettingsName(), "notifySound", soundEnabled);
        }
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        if (this.vibrationEnabled != vibrationEnabled) {
            this.vibrationEnabled = vibrationEnabled;
            PreferenceUtil.putBoolean(AppPreferences.getAppSettingsName(), "notifyVibration", vibrationEnabled);
        }
    }
}
