/*
 * Reloads the sub-server list of the adapter held by the wrapped presenter, then asks the
 * presenter to refresh its list. The reload runs in a task posted with SyimApp.executeAsync, and
 * refreshList is called only after loadServers returns. If the presenter has no adapter, nothing
 * happens.
 */
package app.presenter;

import com.example.adapter.SubServerAdapter;
import com.example.app.SyimApp;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.mvp.presenter.SubServerListPresenter;
import app.view.ActionView;

public class SubServerPresenter extends LifecycleAwarePresenter<SubServerListPresenter> implements ActionView {

    public SubServerPresenter(SubServerListPresenter presenter) {
        super(presenter);
    }

    public void refreshSubServers() {
        presenter.refreshList();
    }

    @Override
    public void onSelect() {
        SubServerAdapter serverAdapter = presenter.getServerAdapter();
        if (serverAdapter != null) {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    serverAdapter.loadServers();
                    refreshSubServers();
                }
            });
        }
    }
}
