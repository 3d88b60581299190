/*
 * Gathers data for the main server list: every stored account with its count of unaudited entries,
 * the count for the account the adapter currently shows, and reloads of the adapter's rosters.
 * Each job runs in a task passed to SyimApp.executeAsync and ends in a call on the wrapped
 * presenter: addServer, selectServer or refreshServers.
 */
package app.presenter;

import com.example.adapter.MainServerAdapter;
import com.example.app.SyimApp;
import com.example.bean.ServerListInfo;
import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.view.ChatOptionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainServerPresenter extends LifecycleAwarePresenter<app.mvp.presenter.MainServerPresenter> implements ChatOptionView {

    public MainServerPresenter(app.mvp.presenter.MainServerPresenter presenter) {
        super(presenter);
    }

    /***
     * 统计未审核消息数
     */
    private int getUnauditedCount(String jid, int port) {
        // Counts for one JID and port, with the fixed third argument 0.
        return AuditUtil.getUnauditedCount(jid, port, 0);
    }

    @Override
    public void showOptions() {
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                ServerListInfo listInfo = new ServerListInfo();
                List<User> users = presenter.getService().getAllUsers();
                listInfo.setUsers(users);
                // For a null or empty list the ServerListInfo still goes to addServer, with users
                // set but no counts map.
                if (users != null && !users.isEmpty()) {
                    Map<String, Integer> counts = new HashMap<>(users.size());
                    for (User user : users) {
                        int count = getUnauditedCount(user.getJid(), user.getServerInfo().getP5222());
                        // Keyed by server id, so two accounts with the same id keep only the count
                        // of the later one.
                        counts.put(user.getServerInfo().getServerId(), count);
                    }
                    listInfo.setMessageCounts(counts);
                }
                presenter.addServer(listInfo);
            }
        };
        SyimApp.executeAsync(pollTask);
    }

    public void refreshServerList() {
        presenter.refreshServers();
    }

    @Override
    public void reload() {
        // The adapter is fetched on the caller's thread; without one nothing is scheduled.
        final MainServerAdapter adapter = presenter.getMainAdapter();
        if (adapter == null) {
            return;
        }
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                adapter.loadRosters();
                // Runs after loadRosters in the same task, so refreshServers comes after the
                // rosters are loaded.
                refreshServerList();
            }
        };
        SyimApp.executeAsync(pollTask);
    }

    @Override
    public void hideOptions() {
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                final MainServerAdapter adapter = presenter.getMainAdapter();
                // The outer task only checks for an adapter and user provider, then schedules the
                // inner task, which does the user lookup and count.
                if (adapter == null || adapter.getUserProvider() == null) {
                    return;
                }
                Runnable pollTask = new Runnable() {
                    @Override
                    public void run() {
                        User user = adapter.getUserProvider().getUser();
                        // With no current user the presenter still gets selectServer, with a count
                        // of 0.
                        if (user == null) {
                            presenter.selectServer(0);
                            return;
                        }
                        int count = getUnauditedCount(user.getJid(), user.getServerInfo().getP5222());
                        presenter.selectServer(count);
                    }
                };
                SyimApp.executeAsync(pollTask);
            }

        };
        SyimApp.executeAsync(pollTask);
    }
}
