/*
 * Fixes the type parameters to Object and Releasable and creates no presenter, so the base
 * fragment skips attaching and detaching.
 */
package com.example.mvp.base;

/**
 * 没有 Presenter 的 Fragment 基类
 */
public abstract class MvpNothingFragment extends BaseMvpFragment<Object, Releasable, BasePresenter<Object, Releasable>> {

    @Override
    protected BasePresenter<Object, Releasable> createPresenter() {
        return null;
    }
}
