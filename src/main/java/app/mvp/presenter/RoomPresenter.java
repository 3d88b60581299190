package app.mvp.presenter;

import app.view.RoomDetailView;
import app.chat.view.RoomRosterView;

import com.example.adapter.RoomRosterAdapter;
import com.example.bean.Room;
import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

/**
 * RoomInfoActivity's presenter: the room actions go to the model (app.presenter.RoomPresenter), each
 * outcome comes back to the screen (RoomRosterView).
 */
public class RoomPresenter extends BasePresenter<RoomRosterView, RoomDetailView> {
    @Override
    public ChatServiceApi getService() {
        RoomRosterView view = getView();

        return view != null ? view.getService() : null;
    }

    /** A friend request from the account of the server to the member. */
    public void sendFriendRequest(String serverId, String jid) {
        model.sendFriendRequest(serverId, jid);
    }

    /** Whether the member is this account (2), a friend (1) or neither (0); see showFriendStatus. */
    public void checkFriendStatus(String serverId, String jid, int port) {
        model.checkFriendStatus(serverId, jid, port);
    }

    public void clearHistory(Room room) {
        getModel().clearHistory(room);
    }

    public void dissolveRoom(Room room) {
        model.dissolveRoom(room);
    }

    public void exitRoom(Room room) {
        model.exitRoom(room);
    }

    /**
     * Null while the view is detached.
     */
    public RoomRosterAdapter getRosterAdapter() {
        RoomRosterView view = getView();

        return view != null ? view.getRosterAdapter() : null;
    }

    public void loadMembers(Room room) {
        model.loadMembers(room);
    }

    @Override
    protected RoomDetailView createModel() {
        return new app.presenter.RoomPresenter(this);
    }

    public void kickMember(Room room, String memberJid) {
        model.kickMember(room, memberJid);
    }

    public void setRoomMute(Room room, boolean mute) {
        model.setRoomMute(room, mute);
    }

    /*
     * Each outcome below is dropped while no view is attached, so the view can miss state and must
     * reload it on reattach.
     */

    public void showFriendStatus(int status) {
        RoomRosterView view = getView();

        if (view != null) {
            view.onFriendStatus(status);
        }
    }

    public void showHistoryCleared(boolean cleared) {
        RoomRosterView view = getView();

        if (view != null) {
            view.onHistoryCleared(cleared);
        }
    }

    public void showDissolveResult(boolean dissolved) {
        RoomRosterView view = getView();

        if (view != null) {
            view.onDissolveResult(dissolved);
        }
    }

    public void showExitResult(boolean left) {
        RoomRosterView view = getView();

        if (view != null) {
            view.onExitResult(left);
        }
    }

    public void showKickResult(boolean kicked) {
        RoomRosterView view = getView();

        if (view != null) {
            view.onKickResult(kicked);
        }
    }

    public void refreshMembers() {
        RoomRosterView view = getView();

        if (view != null) {
            view.refreshMembers();
        }
    }

    public void showMembersLoaded(boolean loaded) {
        RoomRosterView view = getView();

        if (view != null) {
            view.onMembersLoaded(loaded);
        }
    }

    public void showMuteResult(boolean muted) {
        RoomRosterView view = getView();

        if (view != null) {
            view.onMuteResult(muted);
        }
    }
}
