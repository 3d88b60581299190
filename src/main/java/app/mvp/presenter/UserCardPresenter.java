/*
 * Links a UserActionView to an AccountRegisterPresenter model typed as CodeScanView. Every method
 * that takes a callback, a CodeInfo or a User passes it to exactly one model method, with no logic
 * of its own. updateCard is the only call that reaches the view, and it does so only when a view
 * is attached.
 */
package app.mvp.presenter;

import app.chat.view.UserActionView;
import app.presenter.AccountRegisterPresenter;
import app.view.CodeScanView;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.mvp.base.BasePresenter;

/**
 * Login/register presenter; code and scan requests go to the model, the admin result to the view.
 */
public class UserCardPresenter extends BasePresenter<UserActionView, CodeScanView> {

    @Override
    protected CodeScanView createModel() {
        return new AccountRegisterPresenter(this);
    }

    public void openCard(CodeScanView.ScanCallback callback) {
        // This presenter keeps no reference to the callback; it only hands it to the model.
        model.setScanCallback(callback);
    }

    public void shareCode(CodeInfo codeInfo) {
        model.showCodeError(codeInfo);
    }

    public void showCode(CodeInfo codeInfo) {
        model.showCodeInfo(codeInfo);
    }

    public void showCard(User user) {
        model.showScanAddFriend(user);
    }

    /**
     * Both the user and the code info go to the model together in one call.
     */
    public void applyCode(User user, CodeInfo codeInfo) {
        model.showCodeUser(user, codeInfo);
    }

    public void unblockUser(User user) {
        model.showScanResult(user);
    }

    public void blockUser(User user) {
        model.showScanUser(user);
    }

    /**
     * exist goes to the view's admin setter along with the user; with no view attached, both are
     * dropped.
     */
    public void updateCard(boolean exist, User user) {
        UserActionView view = getView();
        if (view != null) {
            view.setUserAdmin(exist, user);
        }
    }
}
