package com.example.mvp.view.activity.impl;

import com.example.mvp.base.BaseMvpActivity;
import com.ljs.sxt.R;

import app.view.ReadOnlyView;
import app.mvp.presenter.ServerInfoPresenter;

/**
 * 增值业务界面
 */

public class ValueAddedServiceActivity extends BaseMvpActivity<Object, ReadOnlyView, ServerInfoPresenter> {
    @Override
    public String getTitleText() {
        return getString(R.string.value_added_service);
    }

    @Override
    protected int getLayoutId() {
        // A layout id of 0 means no layout resource is named for this screen.
        return 0;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    protected ServerInfoPresenter createPresenter() {
        return new ServerInfoPresenter();
    }
}
