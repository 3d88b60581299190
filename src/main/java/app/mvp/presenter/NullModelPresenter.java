package app.mvp.presenter;

import app.view.NoOpView;

import com.example.mvp.base.BasePresenter;

/**
 * No model is created; keep this presenter free of model calls.
 */
public class NullModelPresenter extends BasePresenter<Object, NoOpView> {

    @Override
    protected NoOpView createModel() {
        return null;
    }
}
