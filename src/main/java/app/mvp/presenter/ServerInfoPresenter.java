/*
 * A presenter whose model type is ReadOnlyView and which has no model, because createModel returns
 * null.
 */
package app.mvp.presenter;

import app.view.ReadOnlyView;

import com.example.mvp.base.BasePresenter;

public class ServerInfoPresenter extends BasePresenter<Object, ReadOnlyView> {

    @Override
    protected ReadOnlyView createModel() {
        return null;
    }
}
