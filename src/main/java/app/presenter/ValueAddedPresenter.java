/*
 * Loads a file value-added service by id and passes it to ForwardSessionPresenter, and reloads the
 * forward adapter's sessions before asking that presenter to refresh its view. Both jobs run in
 * tasks passed to SyimApp.executeAsync.
 */
package app.presenter;

import com.example.adapter.ForwardSessionAdapter;
import com.example.app.SyimApp;
import com.example.bean.Utils.VASUtil;
import com.example.bean.ValueAddedService;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.mvp.presenter.ForwardSessionPresenter;
import app.view.RosterDeleteView;

public class ValueAddedPresenter extends LifecycleAwarePresenter<ForwardSessionPresenter> implements RosterDeleteView {

    public ValueAddedPresenter(ForwardSessionPresenter presenter) {
        super(presenter);
    }

    public void onRefreshDone() {
        presenter.refreshView();
    }

    @Override
    public void showRosterName(final String id) {
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                // The entry fetched for the id with key "C02" is cast to FileVAS; whatever getVas
                // returns, null included, reaches onFileVasSelected.
                ValueAddedService.FileVAS vas = (ValueAddedService.FileVAS) VASUtil.getVas(id, "C02");
                presenter.onFileVasSelected(vas);
            }
        };
        SyimApp.executeAsync(pollTask);
    }

    @Override
    public void hideRosterLoading() {
        // Without an adapter no task is scheduled and refreshView is not called.
        ForwardSessionAdapter adapter = presenter.getAdapter();
        if (adapter == null) {
            return;
        }
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                adapter.loadSessions();
                // Runs after loadSessions in the same task, so the view refresh follows the
                // reload.
                onRefreshDone();
            }
        };
        SyimApp.executeAsync(pollTask);
    }
}
