/*
 * Connects an invite screen (InviteView) with a TitleView model from BackupPresenter. submitForm
 * shows the id and both passwords on the view if one is attached, and showError passes the message
 * to the model's showTitle.
 */
package app.mvp.presenter;

import app.view.TitleView;
import app.presenter.BackupPresenter;
import app.chat.view.InviteView;

import com.example.mvp.base.BasePresenter;

public class ForwardPresenter extends BasePresenter<InviteView, TitleView> {

    @Override
    protected TitleView createModel() {
        return new BackupPresenter(this);
    }

    public void submitForm(String id, String password, String servicePassword) {
        InviteView view = getView();

        if (view != null) {
            view.showInvite(id, password, servicePassword);
        }
    }

    public void showError(String errorMessage) {
        model.showTitle(errorMessage);
    }
}
