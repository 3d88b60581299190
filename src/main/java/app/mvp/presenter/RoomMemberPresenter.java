/*
 * A presenter whose model type is SplashView and which has no model, because createModel returns
 * null.
 */
package app.mvp.presenter;

import app.view.SplashView;

import com.example.mvp.base.BasePresenter;

public class RoomMemberPresenter extends BasePresenter<Object, SplashView> {

    @Override
    protected SplashView createModel() {
        return null;
    }
}
