/*
 * Lets BasePresenter get the bound chat service from any view that implements it.
 */
package com.example.mvp.base;

import com.example.service.smack.ChatServiceApi;

/**
 * 界面契约的基础接口，提供已绑定的聊天服务
 */
public interface MvpView {
    ChatServiceApi getService();
}
