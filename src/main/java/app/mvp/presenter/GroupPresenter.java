/*
 * Ties a blacklist screen (BlacklistView) to a ContactView model from ContactListPresenter.
 * joinGroup and reloadGroup call the model's showContact and clearContacts. setEditable and
 * addMembers pass a flag or a list of strings to the view, and getGroupConnection returns the
 * view's chat service, or null when no view is attached.
 */
package app.mvp.presenter;

import app.view.ContactView;
import app.presenter.ContactListPresenter;
import app.chat.view.BlacklistView;

import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

public class GroupPresenter extends BasePresenter<BlacklistView, ContactView> {

    public void joinGroup(String id) {
        model.showContact(id);
    }

    public void setEditable(boolean editable) {
        BlacklistView view = getView();

        if (view != null) {
            view.setBlacklistEnabled(editable);
        }
    }

    public ChatServiceApi getGroupConnection() {
        BlacklistView view = getView();

        return view != null ? view.getChatService() : null;
    }

    @Override
    protected ContactView createModel() {
        return new ContactListPresenter(this);
    }

    public void reloadGroup() {
        model.clearContacts();
    }

    public void addMembers(List<String> list) {
        BlacklistView view = getView();

        if (view != null) {
            view.showBlacklist(list);
        }
    }
}
