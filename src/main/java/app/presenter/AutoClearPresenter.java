/*
 * Sets the auto-clear option for a user's server through the chat service, using a task posted
 * with SyimApp.executeAsync. If the server accepts the change, the same flag is copied into the
 * local user record, which is keyed by server URL and port. The outcome is passed to the wrapped
 * presenter's setSearchable. When no service exists, false is reported at once on the calling
 * thread.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import app.mvp.presenter.ConnectionPresenter;
import app.view.UserRemindView;

public class AutoClearPresenter extends LifecycleAwarePresenter<ConnectionPresenter> implements UserRemindView {
    public AutoClearPresenter(ConnectionPresenter presenter) {
        super(presenter);
    }

    @Override
    public void setRemind(final User user, final boolean action) {
        final ChatServiceApi service = presenter.getService();
        if (service == null) {
            presenter.setSearchable(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    boolean result = service.setAutoClear(user.getServerInfo().getServerId(), action);
                    // The local record changes only after the server accepts, so the stored flag
                    // never shows a change the server rejected.
                    if (result) {
                        UserUtil.updateAutoClearChatsStatus(user.getServerInfo().getServerUrl(), user.getServerInfo().getP5222(), action);

                    }
                    presenter.setSearchable(result);
                }
            });
        }
    }
}
