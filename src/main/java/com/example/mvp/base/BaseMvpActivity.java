/*
 * Binds a presenter to the activity lifecycle. The subclass builds the presenter in
 * createPresenter, onCreate attaches this activity as its view after the base setup, and onDestroy
 * detaches it, which releases the model.
 */
package com.example.mvp.base;

import android.os.Bundle;

import com.example.base.SyimBaseActivity;
import com.example.service.smack.ChatServiceApi;

/**
 * MVP 界面基类：onCreate 中创建并关联 Presenter，onDestroy 中解除
 */
public abstract class BaseMvpActivity<V, M extends Releasable, P extends BasePresenter<V, M>> extends SyimBaseActivity<ChatServiceApi> {
    protected P presenter;

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null presenter is allowed (MvpNothingActivity returns one), so both lifecycle steps
        // check for it.
        presenter = createPresenter();
        if (presenter != null) {
            // The cast is unchecked, so the subclass must itself implement V.
            presenter.attachView((V) this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
