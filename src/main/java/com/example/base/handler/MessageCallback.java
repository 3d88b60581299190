package com.example.base.handler;

import android.os.Message;

/**
 * handler 处理
 */

public interface MessageCallback {

    /**
     *Handler来收消息
     * @param msg 消息
     * @return true表示handleMessage已经处理了，其他的Handler不需要处理了
     */
    boolean handleMessage(Message msg);
}
