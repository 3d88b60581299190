/*
 * Presenter with an Object view whose model is app.presenter.PlaceholderPresenter, a separate
 * class.
 */
package app.mvp.presenter;

import app.view.EmptyView;

import com.example.mvp.base.BasePresenter;

public class PlaceholderPresenter extends BasePresenter<Object, EmptyView> {

    @Override
    protected EmptyView createModel() {
        return new app.presenter.PlaceholderPresenter(this);
    }
}
