/*
 * Links a ForwardView to a ValueAddedPresenter model. The two no-argument actions go straight to
 * model methods. The adapter getter, the file display and the selection reset go to the view, and
 * only when a view is attached; otherwise they return null or do nothing.
 */
package app.mvp.presenter;

import app.chat.view.ForwardView;
import app.presenter.ValueAddedPresenter;
import app.view.RosterDeleteView;

import com.example.adapter.ForwardSessionAdapter;
import com.example.bean.ValueAddedService;
import com.example.mvp.base.BasePresenter;

/**
 * Forward-to-session presenter; loads go to the model, the file limit and reload to the view.
 */
public class ForwardSessionPresenter extends BasePresenter<ForwardView, RosterDeleteView> {

    @Override
    protected RosterDeleteView createModel() {
        // The model is built with this presenter as its constructor argument.
        return new ValueAddedPresenter(this);
    }

    public void deleteItem(String serverId) {
        model.showRosterName(serverId);
    }

    public void clearHistory() {
        model.hideRosterLoading();
    }

    public ForwardSessionAdapter getAdapter() {
        // getView can be null when no view is attached, so this returns null and callers must
        // check before using the adapter.
        ForwardView view = getView();
        return view != null ? view.getForwardAdapter() : null;
    }

    public void onFileVasSelected(ValueAddedService.FileVAS vas) {
        ForwardView view = getView();
        if (view != null) {
            view.showFile(vas);
        }
    }

    public void refreshView() {
        ForwardView view = getView();
        if (view != null) {
            view.clearSelection();
        }
    }
}
