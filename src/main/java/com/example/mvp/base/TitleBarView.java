package com.example.mvp.base;

/**
 * 带通用标题栏的界面标记
 */
public interface TitleBarView {
}
