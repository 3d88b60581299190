/*
 * Holds the view and model for one screen. attachView stores the view and builds a fresh model;
 * detachView releases that model and drops the view. getService and getActivity work out the chat
 * service and host activity from what the view is, and return null when it matches neither shape.
 */
package com.example.mvp.base;

import androidx.fragment.app.Fragment;

import com.example.base.ServiceActivity;
import com.example.service.smack.ChatServiceApi;

/**
 * Presenter 基类：attachView 后创建模型，detachView 时释放模型
 */
public abstract class BasePresenter<V, M extends Releasable> {
    private V view;
    protected M model;

    protected abstract M createModel();

    public void attachView(V view) {
        this.view = view;
        // A new model is made on every attach, so attach and detach must be paired for every model
        // to be released.
        this.model = createModel();
    }

    public void detachView() {
        if (model != null) {
            model.release();
        }
        // isViewAttached becomes false from here on.
        this.view = null;
    }

    public V getView() {
        return view;
    }

    public M getModel() {
        return model;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public ChatServiceApi getService() {
        return view instanceof MvpView ? ((MvpView) view).getService() : null;
    }

    public ServiceActivity getActivity() {
        if (view instanceof ServiceActivity) {
            return (ServiceActivity) view;
        }
        if (view instanceof Fragment) {
            // A fragment view resolves to its host, which is null while the fragment is detached.
            // The cast assumes that host is a ServiceActivity.
            return (ServiceActivity) ((Fragment) view).getActivity();
        }
        return null;
    }
}
