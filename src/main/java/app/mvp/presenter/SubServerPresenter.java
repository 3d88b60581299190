/*
 * A presenter whose model type is EmptyStateView and which has no model, because createModel
 * returns null.
 */
package app.mvp.presenter;

import app.view.EmptyStateView;

import com.example.mvp.base.BasePresenter;

public class SubServerPresenter extends BasePresenter<Object, EmptyStateView> {

    @Override
    protected EmptyStateView createModel() {
        return null;
    }
}
