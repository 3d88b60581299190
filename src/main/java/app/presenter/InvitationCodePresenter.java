/*
 * Fetches data for the value-added-service screen from the chat connection of the current account
 * and hands it to the VasPresenter: a registration code, an unaudited count, invitation code
 * content for a domain and the names of the account's contacts. Each fetch runs in a task passed
 * to SyimApp.executeAsync and reports back through onSessionIdLoaded, setVasPrice,
 * onInvitationCode or showRosters. The code and content fetches report null on failure, while the
 * count fetch reports nothing when there is no connection or account. showServerList only cancels
 * pending HTTP requests carrying the tag "requestInvitationCodeTag".
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.CodeInfo;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import app.mvp.presenter.VasPresenter;
import app.view.ServerManageView;

import java.util.ArrayList;
import java.util.List;

public class InvitationCodePresenter extends LifecycleAwarePresenter<VasPresenter> implements ServerManageView {

    public InvitationCodePresenter(VasPresenter presenter) {
        super(presenter);
    }

    public void onInvitationCode(String name) {
        presenter.setVasName(name);
    }

    public void showRosters(List<String> users) {
        presenter.setVasList(users);
    }

    public void onSessionIdLoaded(String sessionId) {
        presenter.selectVas(sessionId);
    }

    @Override
    public void showRefreshing() {
        Runnable pollTask = new Runnable() {
            public void run() {
                ChatServiceApi service = presenter.getSmackConnection();
                // No service or no account logged in yet: no code (the screen offers a retry).
                if (service == null || service.getCurrentUser() == null) {
                    onSessionIdLoaded(null);
                    return;
                }
                String url = null;
                try {
                    // The code is requested for the server id of the logged-in account; any
                    // exception reports null, as the missing-service case does.
                    String domain = service.getCurrentUser().getServerInfo().getServerId();
                    url = service.getRegCode(domain);
                    onSessionIdLoaded(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    onSessionIdLoaded(null);
                }
            }
        };
        SyimApp.executeAsync(pollTask);

    }

    @Override
    public void stopRefreshing() {
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                ChatServiceApi smackConnection = presenter.getSmackConnection();
                // Without a connection or account nothing reaches setVasPrice, unlike
                // showRefreshing, which reports null.
                if (smackConnection == null || smackConnection.getCurrentUser() == null) {
                    return;
                }
                User user = smackConnection.getCurrentUser();
                int count = 0;
                if (user != null) {
                    // Counts unaudited entries for the account's JID and getP5222 port, passing
                    // the third argument 0 as is.
                    count = AuditUtil.getUnauditedCount(user.getJid(), user.getServerInfo().getP5222(), 0);
                }
                presenter.setVasPrice(count);
            }
        };
        SyimApp.executeAsync(pollTask);
    }


    @Override
    public void showServerList() {
        // Only requests tagged with this string are cancelled; other requests keep running.
        com.huawei.okhttp.HttpClient.getInstance().cancelByTag("requestInvitationCodeTag");
    }

    @Override
    public void showServerSearchResult(final String domain, final String ssoUrl) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatServiceApi smackConnection = presenter.getSmackConnection();
                    // Any exception, including a missing connection or account, ends in
                    // onInvitationCode(null).
                    CodeInfo codeInfo = smackConnection.getChatSession(smackConnection.getCurrentUser().getServerInfo().getServerId()).getCodeInfo(domain, ssoUrl);
                    onInvitationCode(codeInfo.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                    onInvitationCode(null);
                }
            }
        });
    }

    @Override
    public void hideServerList() {
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                ChatServiceApi smackConnection = presenter.getSmackConnection();
                User user = smackConnection == null ? null : smackConnection.getCurrentUser();
                // An empty list too is reported (no account, no contacts): the names have been
                // read, none is taken.
                List<Roster> rosters = user == null ? null
                        : RosterUtil.getRosters(user.getJid(), user.getServerInfo().getP5222());
                if (rosters == null) {
                    rosters = new ArrayList<>();
                }
                final List<String> users = new ArrayList<>(rosters.size());
                for (Roster roster : rosters) {
                    // Keeps the part before the first "@", so "u1@srv" gives "u1"; a JID without
                    // "@" is kept whole.
                    users.add(roster.getJid().split("@")[0]);
                }
                showRosters(users);
            }
        };
        SyimApp.executeAsync(pollTask);
    }
}
