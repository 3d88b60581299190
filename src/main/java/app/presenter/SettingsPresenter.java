/*
 * Passes two notification switches to the MessageRemindManager singleton: setLoading turns
 * vibration on or off and setRefreshEnabled turns sound on or off.
 */
package app.presenter;

import app.common.MessageRemindManager;
import app.mvp.presenter.NotificationPresenter;
import app.view.UserConfirmView;
import com.example.mvp.base.LifecycleAwarePresenter;

public class SettingsPresenter extends LifecycleAwarePresenter<NotificationPresenter> implements UserConfirmView {

    public SettingsPresenter(NotificationPresenter presenter) {
        super(presenter);
    }

    @Override
    public void setLoading(boolean canVibrate) {
        MessageRemindManager.getInstance().setVibrationEnabled(canVibrate);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        MessageRemindManager.getInstance().setSoundEnabled(enabled);
    }
}
