/*
 * Sets all three type parameters to Object and Releasable and returns no presenter, so the base
 * attach and detach steps are skipped.
 */
package com.example.mvp.base;

/**
 * 没有 Presenter 的界面基类
 */
public abstract class MvpNothingActivity extends BaseMvpActivity<Object, Releasable, BasePresenter<Object, Releasable>> {

    @Override
    protected BasePresenter<Object, Releasable> createPresenter() {
        return null;
    }
}
