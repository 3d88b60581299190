/*
 * Connects a roster selection screen (RosterSelectView) with a GroupCreateView model built by
 * MucRoomPresenter. createGroup and updateGroup pass all their arguments unchanged to the model
 * methods of the same names, and clearRosterSelection calls showGroupCreated. The remaining
 * methods act on the view: the selection adapter, a data refresh, and the loading and empty
 * states. Each is skipped, or returns null, when no view is attached.
 */
package app.mvp.presenter;

import app.view.GroupCreateView;
import app.presenter.MucRoomPresenter;
import app.chat.view.RosterSelectView;

import com.example.adapter.RosterSelectionAdapter;
import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

import java.util.HashMap;

public class RosterSelectionPresenter extends BasePresenter<RosterSelectView, GroupCreateView> {
    @Override
    public ChatServiceApi getService() {
        RosterSelectView view = getView();

        return view != null ? view.getService() : null;
    }

    public void createGroup(String id, String id1, String id2, String[] keyRooms) {
        model.createGroup(id, id1, id2, keyRooms);
    }

    public void updateGroup(String roomId, String nickname, String newRoomId, HashMap<String, String> joinedGroupRooms, String[] usersToRemove) {
        model.updateGroup(roomId, nickname, newRoomId, joinedGroupRooms, usersToRemove);
    }

    public RosterSelectionAdapter getSelectionAdapter() {
        RosterSelectView view = getView();

        return view != null ? view.getRosterAdapter() : null;
    }

    @Override
    protected GroupCreateView createModel() {
        return new MucRoomPresenter(this);
    }

    public void refreshSelection() {
        RosterSelectView view = getView();

        if (view != null) {
            view.notifyDataSetChanged();
        }
    }

    public void setSelectable(boolean b) {
        RosterSelectView view = getView();

        if (view != null) {
            // setSelectable drives the view's loading state, and setMultiSelect below drives its
            // empty state.
            view.setLoadingState(b);
        }
    }

    public void setMultiSelect(boolean b) {
        RosterSelectView view = getView();

        if (view != null) {
            view.setEmptyState(b);
        }
    }

    public void clearRosterSelection() {
        model.showGroupCreated();
    }
}
