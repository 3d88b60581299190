/*
 * Base for models that keep a reference to their presenter and reach the chat service through it.
 * release does nothing unless a subclass overrides it.
 */
package com.example.mvp.base;

import com.example.service.smack.ChatServiceApi;

/**
 * 模型基类，持有其 Presenter
 */
public abstract class LifecycleAwarePresenter<P extends BasePresenter> implements Releasable {
    protected P presenter;

    public LifecycleAwarePresenter(P presenter) {
        this.presenter = presenter;
    }

    public ChatServiceApi getService() {
        // Returns null once the presenter's view is detached or is not an MvpView.
        return presenter.getService();
    }

    @Override
    public void release() {
    }
}
