/*
 * Presenter with an Object view whose createModel returns null, so no model backs it.
 */
package app.mvp.presenter;

import app.view.PlainView;

import com.example.mvp.base.BasePresenter;

public class NullModelPresenter extends BasePresenter<Object, PlainView> {

    @Override
    protected PlainView createModel() {
        return null;
    }
}
