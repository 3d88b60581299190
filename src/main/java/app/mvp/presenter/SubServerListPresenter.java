/*
 * Links a SubServerView to a SubServerPresenter model. openServer maps to the model's onSelect.
 * The adapter getter and the redraw go to the view, returning null or doing nothing when no view
 * is attached.
 */
package app.mvp.presenter;

import app.presenter.SubServerPresenter;
import app.server.view.SubServerView;
import app.view.ActionView;

import com.example.adapter.SubServerAdapter;
import com.example.mvp.base.BasePresenter;

/**
 * Sub-server tab presenter; the list reload goes to the model, the adapter is the view's.
 */
public class SubServerListPresenter extends BasePresenter<SubServerView, ActionView> {

    @Override
    protected ActionView createModel() {
        return new SubServerPresenter(this);
    }

    public void openServer() {
        model.onSelect();
    }

    public SubServerAdapter getServerAdapter() {
        SubServerView view = getView();
        // Without a view this is null, so a caller must not assume a live adapter.
        return view != null ? view.getSubServerAdapter() : null;
    }

    public void refreshList() {
        SubServerView view = getView();
        if (view != null) {
            view.notifyDataSetChanged();
        }
    }
}
