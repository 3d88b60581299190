package app.mvp.presenter;

import app.view.SettingsView;

import com.example.mvp.base.BasePresenter;

/**
 * No model is created; keep this presenter free of model calls.
 */
public class GroupInfoPresenter extends BasePresenter<Object, SettingsView> {

    @Override
    protected SettingsView createModel() {
        // model stays null, so any model call throws NullPointerException.
        return null;
    }
}
