/*
 * A presenter whose model type is LoadingView and which has no model, because createModel returns
 * null.
 */
package app.mvp.presenter;

import app.view.LoadingView;

import com.example.mvp.base.BasePresenter;

public class RoomListPresenter extends BasePresenter<Object, LoadingView> {

    @Override
    protected LoadingView createModel() {
        return null;
    }
}
