/*
 * Presenter with an Object view and a DetailView model type, but createModel returns null.
 */
package app.mvp.presenter;

import app.view.DetailView;

import com.example.mvp.base.BasePresenter;

public class PlaceholderPresenter2 extends BasePresenter<Object, DetailView> {

        @Override
        protected DetailView createModel() {
            return null;
        }
}
