/*
 * Links a ShareView to an InvitationCodePresenter model typed as ServerManageView. The no-argument
 * actions and applyVas are pass-throughs to model methods. The remaining methods read the chat
 * service from the view or push a name, a string list, a code or a count to it, each only while a
 * view is attached.
 */
package app.mvp.presenter;

import app.chat.view.ShareView;
import app.presenter.InvitationCodePresenter;
import app.view.ServerManageView;

import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

/**
 * Invitation presenter; code requests go to the model, codes, names and counts to the view.
 */
public class VasPresenter extends BasePresenter<ShareView, ServerManageView> {

    @Override
    protected ServerManageView createModel() {
        return new InvitationCodePresenter(this);
    }

    public void requestVas() {
        model.showRefreshing();
    }

    public void cancelVas() {
        model.showServerList();
    }

    public void reloadVas() {
        model.hideServerList();
    }

    public void selectVas() {
        model.stopRefreshing();
    }

    /**
     * The nick name and code reach the model unchanged, in that order.
     */
    public void applyVas(String nickName, String code) {
        model.showServerSearchResult(nickName, code);
    }

    /**
     * Returns null when no view is attached, so a caller must check before using the chat service.
     */
    public ChatServiceApi getSmackConnection() {
        ShareView view = getView();
        return view != null ? view.getChatService2() : null;
    }

    public void setVasName(String name) {
        ShareView view = getView();
        if (view != null) {
            view.showMessage(name);
        }
    }

    public void setVasList(List<String> users) {
        ShareView view = getView();
        if (view != null) {
            view.showSuggestions(users);
        }
    }

    /**
     * This overloads the no-argument selectVas: that one goes to the model, while this one puts
     * the code into the view's hint.
     */
    public void selectVas(String code) {
        ShareView view = getView();
        if (view != null) {
            view.showHint(code);
        }
    }

    /**
     * The count is passed to the view's audit count unchanged.
     */
    public void setVasPrice(int count) {
        ShareView view = getView();
        if (view != null) {
            view.showAuditCount(count);
        }
    }
}
