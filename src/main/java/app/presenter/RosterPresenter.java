/*
 * Applies contact-level actions for one roster entry: clearing chat history, blocking, muting and
 * removing a contact. Blocking, muting and removal run the service call on SyimApp's background
 * executor, change local data only after a true result, and then report through the presenter.
 * Clearing history runs on the calling thread.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.Roster;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;
import app.common.MessageRemindManager;
import app.util.ImageUtils;
import app.view.RosterView;

import java.io.File;

public class RosterPresenter extends LifecycleAwarePresenter<app.mvp.presenter.RosterPresenter> implements RosterView {

    public RosterPresenter(app.mvp.presenter.RosterPresenter presenter) {
        super(presenter);
    }

    @Override
    public void deleteRoster(final Roster roster) {
        // Runs synchronously, so the service call blocks whichever thread calls this method.
        boolean res = false;
        final ChatServiceApi service = presenter.getService();
        if (service != null) {
            res = service.clearChatHistory(roster.getServerId(),roster.getJid(), false);
            if (res) {
                // Local chats for the contact are deleted only after the server accepts the clear;
                // the result goes to setOnline either way.
                ChatUtil.deleteChatsByRoster(roster.getJidAndPort());
            }
            presenter.setOnline(res);
        } else {
            presenter.setOnline(false);
        }
    }

    @Override
    public void setRosterStar(final Roster roster, boolean isStarred) {
        final ChatServiceApi service = presenter.getService();
        if(service != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    boolean res = service.setRosterBlocked(roster.getServerId(),roster.getJid(), isStarred);
                    if(res){
                        RosterUtil.updateBlacklist(roster.getJid(),roster.getPort(), isStarred);
                    }
                    presenter.setHiddenRoster(res);
                }
            });
        }else{
            presenter.setHiddenRoster(false);
        }
    }


    @Override
    public void setRosterMute(final Roster roster, final boolean isRemind) {
        final ChatServiceApi service = presenter.getService();
        if(service != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // On success, isRemind true registers the contact in MessageRemindManager and
                    // false removes it, and the stored roster's remind flag is updated to match.
                    boolean res = service.setMessageMuted(roster.getServerId(),roster.getJid(), isRemind);
                    if(res){
                        if(isRemind){
                            MessageRemindManager.getInstance().addRosterReminder(roster.getJidAndPort());
                        }else{
                            MessageRemindManager.getInstance().removeRosterReminder(roster.getJidAndPort());
                        }
                        RosterUtil.updateRemind(roster.getJid(),roster.getPort(), isRemind);
                    }
                    notifyRemindResult(res);
                }
            });
        }else{
            notifyRemindResult(false);
        }

    }

    @Override
    public void setRosterBlack(final Roster roster, final boolean isBlack) {
        final ChatServiceApi service = presenter.getService();
        if(service != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    boolean res = false;
                    // The flag is the screen's admin view: a main-server contact is deleted from the
                    // roster (both sides lose the friendship); a sub-server contact's deletion also
                    // leaves that server (the account there is exited).
                    if(isBlack){
                        res = service.deleteFriend(roster.getServerId(),roster.getJid());
                    }else{
                        res = service.exitAccount(roster.getServerId(),roster.getJid());
                    }
                    // After either call succeeds, the cached avatar file named by the roster is
                    // removed from the avatar directory if it exists.
                    if(res){
                        String fileName = roster.getAvatarFileName();
                        File file = new File(ImageUtils.getAvatarDir(), fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // The removal result is reported through setAutoAccept, the same path used
                    // when the service is missing.
                    notifyDeleteResult(res);
                }
            });
        }else{
            notifyDeleteResult(false);
        }
    }

    public void notifyDeleteResult(boolean res){
        presenter.setAutoAccept(res);
    }

    /**
     * Reports the mute result through setBusy, both after the service call and when the service is
     * missing.
     */
    public void notifyRemindResult(boolean res){
        presenter.setBusy(res);
    }
}
