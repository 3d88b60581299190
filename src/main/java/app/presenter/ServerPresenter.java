/*
 * Runs account-level actions for a user on one server: an online check, clearing server messages,
 * deleting the account, reloading stored users and uploading an avatar. Each service call runs on
 * SyimApp's background executor, and its boolean result goes to a presenter setter. Every action
 * except the reload reports false when no service is available.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;
import app.mvp.presenter.ContactPresenter;
import app.view.UserOperationView;

import java.io.File;

public class ServerPresenter extends LifecycleAwarePresenter<ContactPresenter> implements UserOperationView {

    public ServerPresenter(ContactPresenter presenter) {
        super(presenter);
    }

    @Override
    public void addUser(final User user) {
        final ChatServiceApi service = presenter.getService();
        if(service == null){
            presenter.setFilter(false, false);
        }else{
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // isOnline records that the check finished without an exception, while res
                    // holds the service's answer; a thrown call reports (false, false) and a
                    // finished check that finds the user offline reports (true, false).
                    boolean res = false, isOnline = false;
                    try {
                        res = service.isUserOnline(user.getServerInfo().getServerId());
                        isOnline = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    presenter.setFilter(isOnline, res);
                }
            });

        }
    }


    @Override
    public void deleteUser(final User user) {
        final ChatServiceApi service = presenter.getService();
        if(service == null){
            showServerStatus(false);
        }else{
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Message clearing is keyed by the user's server id only.
                    boolean res = service.clearServerMessages(user.getServerInfo().getServerId());
                    showServerStatus(res);
                }
            });

        }
    }

    /**
     * Reports the message-clearing result through setVisible.
     */
    public void showServerStatus(boolean res){
        presenter.setVisible(res);
    }

    /**
     * Reports the avatar upload result through setEnabled.
     */
    public void showServerResult(final boolean res){
        presenter.setEnabled(res);
    }

    @Override
    public void updateUser(final User user) {
        final ChatServiceApi service = presenter.getService();
        if(service == null){
            presenter.setMuted(false);
        }else{
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Deletes the account for this server id, and the result is reported through
                    // setMuted.
                    boolean res = service.deleteAccount(user.getServerInfo().getServerId());
                    presenter.setMuted(res);
                }
            });

        }
    }

    @Override
    public void refreshUsers() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // The service is looked up inside the task, and a missing service means the reload
                // is skipped with nothing reported.
                ChatServiceApi service = presenter.getService();
                if(service != null){
                    service.loadStoredUsers();
                }
            }
        });
    }

    @Override
    public void uploadAvatar(final User user, final File file) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Here the service null check runs on the background task, so even the failure
                // reaches the presenter from that thread.
                ChatServiceApi service = presenter.getService();
                if (service == null) {
                    showServerResult(false);
                } else {
                    // The upload is keyed by server id and also sends the user's jid.
                    boolean res = service.uploadAvatar(user.getServerInfo().getServerId(), file, user.getJid());

                    showServerResult(res);
                }
            }
        });
    }
}
