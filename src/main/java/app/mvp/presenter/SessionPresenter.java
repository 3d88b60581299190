package app.mvp.presenter;

import app.chat.mvp.model.contract.SessionModel;
import app.chat.mvp.model.impl.SessionModelImpl;
import app.chat.view.ToggleView;

import com.example.mvp.base.BasePresenter;

/**
 * Session presenter; the connection lifecycle lives in the model and the toggle state in the view.
 */
public class SessionPresenter extends BasePresenter<ToggleView, SessionModel> {

    public void connect() {
        model.connect();
    }

    /**
     * The username is forwarded unchanged; an empty value is left to the model.
     */
    public void connectTo(String username) {
        model.connectTo(username);
    }

    @Override
    protected SessionModel createModel() {
        return new SessionModelImpl(this);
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
        model.disconnect();
    }

    /**
     * Keeps the toggle in step with the connection state when a view is attached.
     */
    public void setConnected(boolean isConnected) {
        ToggleView view = getView();

        if (view != null) {
            view.setChecked(isConnected);
        }
    }
}
