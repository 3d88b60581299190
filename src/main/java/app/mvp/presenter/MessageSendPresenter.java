/*
 * Links an OptionsView to a RosterEditPresenter model. Each method that takes a target and a name
 * passes both unchanged to one model method. Only setEnabled reaches the view, and only when one
 * is attached.
 */
package app.mvp.presenter;

import app.chat.view.OptionsView;
import app.presenter.RosterEditPresenter;
import app.view.RoomMemberView;

import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.mvp.base.BasePresenter;

/**
 * Rename presenter; each rename goes to the model, the result to the view.
 */
public class MessageSendPresenter extends BasePresenter<OptionsView, RoomMemberView> {

    @Override
    protected RoomMemberView createModel() {
        return new RosterEditPresenter(this);
    }

    public void sendToUser(User user, String name) {
        model.setUserRemark(user, name);
    }

    /**
     * Unlike the user, roster and room variants, this takes a server id string instead of a bean.
     */
    public void changeName(String serverId, String name) {
        model.showRemarkResult(serverId, name);
    }

    public void sendToRoster(Roster roster, String alias) {
        model.setRosterRemark(roster, alias);
    }

    public void sendToRoom(Room room, String name) {
        model.setRoomName(room, name);
    }

    /**
     * With no view attached, the flag is dropped; this presenter does not store it.
     */
    public void setEnabled(boolean flag) {
        OptionsView view = getView();
        if (view != null) {
            view.setOnlineStatus(flag);
        }
    }
}
