/*
 * Links a RosterAdapterView to a RosterSelectionPresenter model. clearSelection maps to the
 * model's close. The other two methods read the view's adapter or tell the view its data changed,
 * and both return null or do nothing when no view is attached.
 */
package app.mvp.presenter;

import app.chat.view.RosterAdapterView;
import app.presenter.RosterSelectionPresenter;
import app.view.CloseView;

import com.example.adapter.RosterSelectionAdapter;
import com.example.mvp.base.BasePresenter;

/**
 * Mass-send selection presenter; the list reload goes to the model, the adapter is the view's.
 */
public class RosterSelectionPresenter2 extends BasePresenter<RosterAdapterView, CloseView> {

    @Override
    protected CloseView createModel() {
        return new RosterSelectionPresenter(this);
    }

    public void clearSelection() {
        model.close();
    }

    public RosterSelectionAdapter getSelectionAdapter() {
        RosterAdapterView view = getView();
        // Returns null without an attached view, so callers must check before touching the
        // adapter.
        return view != null ? view.getRosterAdapter() : null;
    }

    public void refreshSelection() {
        RosterAdapterView view = getView();
        if (view != null) {
            view.notifyDataSetChanged();
        }
    }
}
