/*
 * Runs three clearing operations through the chat service, and each one reports its outcome to a
 * different setter on the wrapped presenter. showToast clears server messages for one jid and
 * reports the service's result through setSessionBusy. dismiss clears all data and clearChats runs
 * under hideLoading; both report true through setConnected and setLoading once the call returns.
 * Each method first fetches the service. If it is missing, false is reported immediately;
 * otherwise the call runs in a task posted with SyimApp.executeAsync.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.service.smack.ChatServiceApi;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.mvp.presenter.SessionPresenter;
import app.view.QrCodeView;

public class ConnectionPresenter extends LifecycleAwarePresenter<SessionPresenter> implements QrCodeView {
    public ConnectionPresenter(SessionPresenter presenter) {
        super(presenter);
    }


    public void showFirstState(boolean b) {
        presenter.setLoading(b);
    }

    public void showStateResult(boolean b) {
        presenter.setSessionBusy(b);
    }

    public void showDoneState(boolean b) {
        presenter.setConnected(b);
    }

    @Override
    public void showToast(final String jid) {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            // 更新数据失败
            showStateResult(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // The service's boolean result is passed on unchanged, so a false here means
                    // the service refused or failed.
                    boolean res = chatService.clearServerMessages(jid);
                    showStateResult(res);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            showDoneState(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Reports true once the reset returns; a failure is not seen here.
                    chatService.clearAllData();
                    showDoneState(true);
                }
            });
        }
    }

    @Override
    public void hideLoading() {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            showFirstState(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Whatever clearChats returns is ignored.
                    chatService.clearChats();
                    showFirstState(true);
                }
            });
        }
    }
}
