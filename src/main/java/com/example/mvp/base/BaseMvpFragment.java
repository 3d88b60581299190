/*
 * Binds a presenter to a fragment's lifecycle. It is created and attached in onCreate and detached
 * in onDestroy, and detaching also releases the model.
 */
package com.example.mvp.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.example.base.BaseTitleFragment;

/**
 * MVP Fragment 基类：onCreate 中创建并关联 Presenter，onDestroy 中解除
 */
public abstract class BaseMvpFragment<V, M extends Releasable, P extends BasePresenter<V, M>> extends BaseTitleFragment {
    protected P presenter;

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    public Context getHostContext() {
        return getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the presenter exists before onCreateView and lives until
        // onDestroy, not onDestroyView.
        presenter = createPresenter();
        if (presenter != null) {
            // The cast is unchecked, so the subclass must implement V.
            presenter.attachView((V) this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
