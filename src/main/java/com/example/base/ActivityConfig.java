/*
 * Declares the values and callbacks an activity supplies for its title bar, status, loading, retry
 * and empty views, together with navigation and confirm handlers; SyimBaseActivity implements all
 * of them with defaults that subclasses override.
 */
package com.example.base;

/**
 * 静态基础配置接口
 */
public interface ActivityConfig {

    // 设置标题文字
    String getTitleText();

    int getTitleBarMode();

    int getPageType();

    // 设置标题样式
    int getTitleBarStyle();

    // 返回是否启用返回键的功能
    boolean isBackEnabled();

    // 标题栏是否显示返回按钮
    boolean shouldShowBackButton();

    String getTitleBarSubtitle();

    // 标题栏图标
    int getBackIconRes();

    // 设定标题栏的背景颜色
    int getTitleBarBackgroundColor();

    // 标题栏导航点击事件回调
    void onNavigationClick();

    /**
     * SyimBaseActivity implements this and onConfirm() as empty methods, so nothing happens unless
     * a subclass overrides them.
     */
    void onBackNavigation();

    void onConfirm();

    int getStatusStyle();

    int getNetworkState();

    // 加载动画和点击重试的样式
    int getLoadingStyle();

    int getRetryStyle();

    // 空内容和默认的提示文字
    String getEmptyText();

    String getDefaultText();

    // 标题栏右侧图标、文字及其是否显示
    int getRightIconRes();

    String getConfirmText();

    boolean isRightViewVisible();

    // 标题栏右侧的显示方式：0 文字与图标，1 图标，2 文字，3 隐藏
    int getRightActionCount();

    // 标题栏左侧的显示方式：1 同时显示返回文字
    int getLeftActionType();
}
