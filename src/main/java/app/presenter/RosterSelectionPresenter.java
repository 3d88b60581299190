/*
 * When the view closes, reloads the rosters of the selection adapter in a task passed to
 * SyimApp.executeAsync, then asks RosterSelectionPresenter2 to refresh the selection. Without an
 * adapter close does nothing.
 */
package app.presenter;

import com.example.adapter.RosterSelectionAdapter;
import com.example.app.SyimApp;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.mvp.presenter.RosterSelectionPresenter2;
import app.view.CloseView;

public class RosterSelectionPresenter extends LifecycleAwarePresenter<RosterSelectionPresenter2> implements CloseView {

    public RosterSelectionPresenter(RosterSelectionPresenter2 presenter) {
        super(presenter);
    }

    public void onSelectionCleared() {
        presenter.refreshSelection();

    }

    @Override
    public void close() {
        final RosterSelectionAdapter adapter = presenter.getSelectionAdapter();
        if (adapter == null) {
            return;
        }
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                adapter.loadRosters();
                // Comes after loadRosters in the same task, so the refresh follows the reload.
                onSelectionCleared();
            }
        };
        SyimApp.executeAsync(pollTask);
    }
}
