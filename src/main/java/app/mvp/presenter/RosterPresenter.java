/*
 * Links a room settings screen (RoomSettingsView) with a RosterView model from
 * app.presenter.RosterPresenter, a separate class with this one's simple name. Contact actions
 * forward a Roster and a flag to the model: addContact to deleteRoster, updateContact to
 * setRosterBlack, removeContact to setRosterStar and blockContact to setRosterMute. The four
 * boolean setters each pass their flag to one view setter and are skipped when getView returns
 * null.
 */
package app.mvp.presenter;

import app.view.RosterView;
import app.chat.view.RoomSettingsView;

import com.example.bean.Roster;
import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

public class RosterPresenter extends BasePresenter<RoomSettingsView, RosterView> {
    @Override
    public ChatServiceApi getService() {
        RoomSettingsView view = getView();

        return view != null ? view.getService() : null;
    }

    public void addContact(Roster roster) {
        getModel().deleteRoster(roster);
    }

    public void updateContact(Roster roster, boolean checked) {
        model.setRosterBlack(roster, checked);
    }

    @Override
    protected RosterView createModel() {
        return new app.presenter.RosterPresenter(this);
    }

    public void setOnline(boolean selected) {
        RoomSettingsView view = getView();

        if (view != null) {
            view.setAllowMembers(selected);
        }
    }

    public void setAutoAccept(boolean selected) {
        RoomSettingsView view = getView();

        if (view != null) {
            view.setHasPassword(selected);
        }
    }

    public void setHiddenRoster(boolean visible) {
        RoomSettingsView view = getView();

        if (view != null) {
            view.setCanEdit(visible);
        }
    }

    public void setBusy(boolean selected) {
        RoomSettingsView view = getView();

        if (view != null) {
            view.setMuteEnabled(selected);
        }
    }

    public void removeContact(Roster model, boolean self) {
        // The parameter named model shadows the field, so this.model is needed to reach the
        // presenter's model; the same holds in blockContact.
        this.model.setRosterStar(model, self);
    }

    public void blockContact(Roster model, boolean allMessages) {
        this.model.setRosterMute(model, allMessages);
    }
}
