/*
 * Serves a dialog that clears data and lists users. dismissDialog clears all data and reports
 * through setSelected. showDialog clears chats and reports through setVisible. confirmDialog reads
 * every stored user and hands the list to updateUsers. The two clearing methods first check for a
 * chat service and report false on the calling thread when it is absent. The work itself runs in
 * tasks posted with SyimApp.executeAsync.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import app.mvp.presenter.OfflineMessagePresenter;
import app.view.DialogView;

import java.util.ArrayList;
import java.util.List;

public class ContactListPresenter2 extends LifecycleAwarePresenter<OfflineMessagePresenter> implements DialogView {
    public ContactListPresenter2(OfflineMessagePresenter presenter) {
        super(presenter);
    }

    public void showConnecting(boolean b) {
        presenter.setVisible(b);
    }

    public void showContacts(List<User> list) {
        presenter.updateUsers(list);
    }

    public void showDoneState(boolean b) {
        presenter.setSelected(b);
    }

    @Override
    public void dismissDialog() {
        // No service reports false right away; otherwise true is reported after the reset returns.
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            showDoneState(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    chatService.clearAllData();
                    showDoneState(true);
                }
            });
        }
    }

    @Override
    public void showDialog() {
        final ChatServiceApi chatService = presenter.getService();
        // The number of rows deleted is not used; visibility is set to true once the call returns.
        if (chatService == null) {
            showConnecting(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    chatService.clearChats();
                    showConnecting(true);
                }
            });
        }
    }

    @Override
    public void confirmDialog() {
        // No service check is made here, because the user list is read from the local database
        // only.
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ArrayList<User> allUserInfoFromDB = UserUtil.getAllUserInfoFromDB();
                // The list goes to updateUsers exactly as returned, including when it is empty.
                showContacts(allUserInfoFromDB);
            }
        });
    }
}
