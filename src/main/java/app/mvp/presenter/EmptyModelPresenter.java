/*
 * Presenter with an Object view whose createModel returns null, so it has no model.
 */
package app.mvp.presenter;

import app.view.PlaceholderView;

import com.example.mvp.base.BasePresenter;

public class EmptyModelPresenter extends BasePresenter<Object, PlaceholderView> {

        @Override
        protected PlaceholderView createModel() {
            return null;
        }
}
