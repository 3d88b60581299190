/*
 * A presenter whose model type is ToolbarView and which has no model, because createModel returns
 * null.
 */
package app.mvp.presenter;

import app.view.ToolbarView;

import com.example.mvp.base.BasePresenter;

public class SubscriptionPresenter extends BasePresenter<Object, ToolbarView> {

    @Override
    protected ToolbarView createModel() {
        return null;
    }
}
