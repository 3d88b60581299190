/*
 * Handles friend-request audit actions by running each service call on SyimApp's background
 * executor and reporting the outcome back through the wrapped presenter. Approving and rejecting
 * both get the current user from the connection and call the chat service with that user's server
 * id and the request's sender. On success they update the stored audit and reload the adapter when
 * one exists. Refreshing reloads the adapter and then clears the selection, and a user search
 * hands its result list to the presenter's filters.
 */
package app.presenter;

import com.example.adapter.AuditAdapter;
import com.example.app.SyimApp;
import com.example.bean.Audit;
import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;
import app.view.AuditView;

import java.util.ArrayList;

public class AuditPresenter extends LifecycleAwarePresenter<app.mvp.presenter.AuditPresenter> implements AuditView {

    public AuditPresenter(app.mvp.presenter.AuditPresenter presenter) {
        super(presenter);
    }

    @Override
    public void approveAudit(final Audit audit) {
        // The connection and current user are read inside the background task, not on the calling
        // thread.
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final ChatServiceApi service = presenter.getConnection();
                User user = null;
                if (service != null) {
                    user = service.getCurrentUser();
                }
                // A missing connection, a null current user and a thrown exception all end in
                // setAutoRefresh(false), so every path reports a result.
                if (user != null) {
                    boolean res = false;
                    try {
                        // approves the request and asks for the requester's presence in turn
                        res = service.acceptFriendRequest(user.getServerInfo().getServerId(), audit.getFromJid());
                        if(res){
                            // On success the stored audit for this package id is marked with
                            // status 1 first, and only then is the adapter reloaded.
                            AuditUtil.audit(audit.getPackageId(), 1);
                            if(presenter.getAuditAdapter() != null){
                                presenter.getAuditAdapter().loadAudits();
                            }
                        }
                        // Reports the service result even when it is false.
                        presenter.setAutoRefresh(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                        presenter.setAutoRefresh(false);
                    }
                }else{
                    presenter.setAutoRefresh(false);
                }
            }
        });
    }

    @Override
    public void showAudit(final Audit audit) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final ChatServiceApi service = presenter.getConnection();
                User user = null;
                if (service != null) {
                    user = service.getCurrentUser();
                }
                if (user != null) {
                    // Rejecting the request deletes the stored audit for the package id instead of
                    // marking it, then reloads the adapter when one exists.
                    boolean res = service.rejectFriendRequest(user.getServerInfo().getServerId(),audit.getFromJid());
                    if(res){
                        AuditUtil.delete(audit.getPackageId());
                        if(presenter.getAuditAdapter() != null){
                            presenter.getAuditAdapter().loadAudits();
                        }
                    }
                    presenter.setShowAll(res);
                }else{
                    presenter.setShowAll(false);
                }
            }
        });
    }

    @Override
    public void refreshAudits() {
        // The adapter is captured before scheduling; with no adapter nothing is loaded and the
        // selection is left as it is.
        final AuditAdapter adapter = presenter.getAuditAdapter();
        if(adapter != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    adapter.loadAudits();
                    presenter.clearSelection();
                }
            });
        }

    }

    @Override
    public void showAuditResult(final String jid, final String authId) {
        // With no connection the search is skipped and setFilters is never called.
        final ChatServiceApi service = presenter.getConnection();
        if(service != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> list = service.searchUsers(jid, authId);
                    showAuditList(list);
                }
            });
        }
    }

    /**
     * Passes the search result to the presenter's filters unchanged; it is called from the
     * background task, so it runs off the calling thread.
     */
    public void showAuditList(ArrayList<String> list){
        presenter.setFilters(list);
    }
}
