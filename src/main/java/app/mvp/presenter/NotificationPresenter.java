package app.mvp.presenter;

import app.presenter.SettingsPresenter;
import app.view.UserConfirmView;

import com.example.mvp.base.BasePresenter;

/**
 * New-message sound and vibration presenter; both switches are stored by the model.
 */
public class NotificationPresenter extends BasePresenter<Object, UserConfirmView> {

    @Override
    protected UserConfirmView createModel() {
        return new SettingsPresenter(this);
    }

    public void setNotifyEnabled(boolean sound) {
        // The sound switch goes to setRefreshEnabled, and the vibration switch below goes to
        // setLoading.
        model.setRefreshEnabled(sound);
    }

    public void setSoundEnabled(boolean vibration) {
        model.setLoading(vibration);
    }
}
