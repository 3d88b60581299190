/*
 * Connects an audit screen (app.chat.view.AuditView, which the simple name refers to here) with a
 * model typed as app.view.AuditView, written out in full because the two types share a simple
 * name. approve, reject, reloadAudits and reportAudit pass their arguments straight to model
 * methods, while the other methods act on the view and do nothing, or return null, when getView
 * returns null.
 */
package app.mvp.presenter;

import app.chat.view.AuditView;

import com.example.adapter.AuditAdapter;
import com.example.bean.Audit;
import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

import java.util.ArrayList;

public class AuditPresenter extends BasePresenter<AuditView, app.view.AuditView> {

    public void approve(Audit audit) {
        model.approveAudit(audit);
    }

    public AuditAdapter getAuditAdapter() {
        AuditView view = getView();

        // With no view attached, both this getter and getConnection return null, so callers must
        // check the result.
        return view != null ? view.getAuditAdapter() : null;
    }

    public ChatServiceApi getConnection() {
        AuditView view = getView();

        return view != null ? view.getAuditService() : null;
    }

    @Override
    protected app.view.AuditView createModel() {
        // The model is app.presenter.AuditPresenter, a separate class from this one, and it
        // receives this presenter when it is constructed.
        return new app.presenter.AuditPresenter(this);
    }

    public void reloadAudits() {
        model.refreshAudits();
    }

    public void setAutoRefresh(boolean enabled) {
        AuditView view = getView();

        if (view != null) {
            view.setAuditEnabled(enabled);
        }
    }

    public void clearSelection() {
        AuditView view = getView();

        if (view != null) {
            view.reloadAudit();
        }
    }

    public void setShowAll(boolean visible) {
        AuditView view = getView();

        if (view != null) {
            view.setPending(visible);
        }
    }

    public void setFilters(ArrayList<String> list) {
        AuditView view = getView();

        if (view != null) {
            view.showAuditList(list);
        }
    }

    public void reject(Audit item) {
        model.showAudit(item);
    }

    public void reportAudit(String id, String content) {
        model.showAuditResult(id, content);
    }
}
