/*
 * Reloads the room list in a task on SyimApp.executeAsync: the RoomAdapterPresenter's adapter
 * loads rooms, then refreshRoom2 asks the presenter to redraw.
 */
package app.presenter;

import app.mvp.presenter.RoomAdapterPresenter;
import app.view.RoomView;
import com.example.adapter.RoomAdapter;
import com.example.app.SyimApp;
import com.example.mvp.base.LifecycleAwarePresenter;

/**
 * 群列表Presenter
 */
public class RoomPresenter2 extends LifecycleAwarePresenter<RoomAdapterPresenter> implements RoomView {
    public RoomPresenter2(RoomAdapterPresenter presenter) {
        super(presenter);
    }

    public void refreshRoom2() {
        presenter.refreshList();
    }

    @Override
    public void refreshRoom() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // The adapter is looked up inside the task; if there is none, nothing loads or
                // redraws.
                RoomAdapter adapter = presenter.getAdapter();
                if (adapter == null)
                    return;
                adapter.loadRooms();
                refreshRoom2();
            }
        });
    }
}
