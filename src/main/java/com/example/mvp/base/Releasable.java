/*
 * BasePresenter calls release on its model when the view is detached.
 */
package com.example.mvp.base;

/**
 * 可释放资源的模型
 */
public interface Releasable {
    void release();
}
