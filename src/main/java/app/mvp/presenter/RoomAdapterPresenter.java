/*
 * Connects a room screen (app.chat.view.RoomView, the simple name here) with an app.view.RoomView
 * model built by RoomPresenter2. getAdapter and refreshList reach the view's adapter and its
 * refresh, and are skipped without a view; clearAll calls the model's refreshRoom.
 */
package app.mvp.presenter;

import app.presenter.RoomPresenter2;
import app.chat.view.RoomView;

import com.example.adapter.RoomAdapter;
import com.example.mvp.base.BasePresenter;

public class RoomAdapterPresenter extends BasePresenter<RoomView, app.view.RoomView> {

    public RoomAdapter getAdapter() {
        RoomView view = getView();

        return view != null ? view.getRoomAdapter() : null;
    }

    @Override
    protected app.view.RoomView createModel() {
        return new RoomPresenter2(this);
    }

    public void refreshList() {
        RoomView view = getView();

        if (view != null) {
            view.notifyDataSetChanged();
        }
    }

    public void clearAll() {
        model.refreshRoom();
    }
}
