/*
 * Adds a friend and loads the contact names for the current user of the group connection,
 * reporting each outcome to the presenter. Both methods read the connection and current user on
 * the calling thread and move only the service or database work onto SyimApp's background
 * executor. Without a current user they report the failure value at once, with no background task.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.RosterUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;
import app.mvp.presenter.GroupPresenter;
import app.view.ContactView;

import java.util.ArrayList;
import java.util.List;

public class ContactListPresenter extends LifecycleAwarePresenter<GroupPresenter>
        implements ContactView {

    public ContactListPresenter(GroupPresenter presenter) {
        super(presenter);
    }

    @Override
    public void showContact(final String userJid) {
        final ChatServiceApi service = presenter.getGroupConnection();
        User user = null;
        if (service != null) {
            user = service.getCurrentUser();
        }
        if (user != null) {
            // Copied into a final local so that the anonymous Runnable can capture it.
            final User currentUser = user;
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    boolean res = false;
                    try {
                        String friendJid = userJid + "@" + currentUser.getServerInfo().getServerUrl();
                        res = service.addFriend(currentUser.getServerInfo().getServerId(),friendJid);
                        // Both a false result from addFriend and a thrown exception reach
                        // setEditable; the exception case passes false.
                        presenter.setEditable(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                        presenter.setEditable(false);
                    }
                }
            });
        } else {
            presenter.setEditable(false);
        }
    }

    @Override
    public void clearContacts() {
        final ChatServiceApi service = presenter.getGroupConnection();
        User user = null;
        if (service != null) {
            user = service.getCurrentUser();
        }
        if (user != null) {
            final User currentUser = user;
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Rosters are looked up by the current user's jid and the server's port value.
                    List<Roster> list = RosterUtil.getRosters(currentUser.getJid(),currentUser.getServerInfo().getP5222());
                    if (list != null && list.size() > 0) {
                        List<String> users = new ArrayList<String>();
                        for (Roster roster : list) {
                            // Keeps only the part before the first '@', so 'bob@host' becomes
                            // 'bob'; a jid without '@' is kept whole.
                            users.add(roster.getJid().split("@")[0]);
                        }
                        presenter.addMembers(users);
                    } else {
                        // A null or empty roster list is reported as null rather than as an empty
                        // list.
                        presenter.addMembers(null);
                    }
                }
            });
        } else {
            presenter.addMembers(null);
        }
    }
}
