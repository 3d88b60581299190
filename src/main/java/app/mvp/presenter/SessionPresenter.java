/*
 * Joins a toggle screen (ToggleView) with an app.view.QrCodeView model built by
 * app.presenter.ConnectionPresenter, not the ConnectionPresenter in this package. connect,
 * connectTo and disconnect call the model's hideLoading, showToast and dismiss. setLoading,
 * setSessionBusy and setConnected pass a flag to the view's setHidden, setEnabledState and
 * setChecked, and do nothing when no view is attached.
 */
package app.mvp.presenter;

import app.presenter.ConnectionPresenter;
import app.view.QrCodeView;
import app.chat.view.ToggleView;

import com.example.mvp.base.BasePresenter;

public class SessionPresenter extends BasePresenter<ToggleView, QrCodeView> {

    public void connect() {
        model.hideLoading();
    }

    public void connectTo(String username) {
        model.showToast(username);
    }

    @Override
    protected QrCodeView createModel() {
        return new ConnectionPresenter(this);
    }

    public void setLoading(boolean onDisabled) {
        ToggleView view = getView();

        if (view != null) {
            view.setHidden(onDisabled);
        }
    }

    public void setSessionBusy(boolean available) {
        ToggleView view = getView();

        if (view != null) {
            view.setEnabledState(available);
        }
    }

    public void disconnect() {
        model.dismiss();
    }

    public void setConnected(boolean isConnected) {
        ToggleView view = getView();

        if (view != null) {
            view.setChecked(isConnected);
        }
    }
}
