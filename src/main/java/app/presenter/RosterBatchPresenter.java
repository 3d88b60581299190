/*
 * Sends one text or voice message to every contact in a list through the chat service, then asks
 * RosterGroupPresenter to refresh its groups. The service is fetched on the caller's thread, and
 * nothing is sent without one. The sends run one after another in a task passed to
 * SyimApp.executeAsync.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.Roster;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import app.mvp.presenter.RosterGroupPresenter;
import app.view.UserSearchView;

import java.util.List;

public class RosterBatchPresenter extends LifecycleAwarePresenter<RosterGroupPresenter> implements UserSearchView {

    public RosterBatchPresenter(RosterGroupPresenter presenter) {
        super(presenter);
    }

    public void onBatchDone() {
        presenter.refreshGroups();
    }

    @Override
    public void showRosters(final List<Roster> rosters, final String path) {
        final ChatServiceApi service = presenter.getService();
        if (service == null) {
            return;
        }
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                for (Roster roster : rosters) {
                    // path is sent as the text body; the sending server id is read from the
                    // current account again for every contact.
                    service.sendTextMessage(service.getCurrentUser().getServerInfo().getServerId(), roster.getJid(), path, false, null);
                    try {
                        // A 10 ms pause between sends, so 50 contacts add at least 0.5 s of
                        // sleeping; an interrupt is only printed and the loop goes on.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Called once after the last contact, and also for an empty list.
                onBatchDone();
            }
        };
        SyimApp.executeAsync(pollTask);
    }

    @Override
    public void showRostersByState(final List<Roster> rosters, final int duration, final String path) {
        ChatServiceApi service = presenter.getService();
        if (service == null) {
            return;
        }
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                for (Roster roster : rosters) {
                    // Each contact gets the same recording path and duration, with the same pacing
                    // and final refresh as showRosters.
                    service.sendVoiceMessage(service.getCurrentUser().getServerInfo().getServerId(), roster.getJid(), duration, path, false, null);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                onBatchDone();
            }
        };
        SyimApp.executeAsync(pollTask);
    }
}
