/*
 * Opens a cloud file on the UI thread after SaveLocalFileTask has moved it and stored its new
 * local path.
 */
package com.example.mvp.view.activity.impl;

/**
 * 打开已经保存到本地的文件
 */
class OpenSavedFileRunnable implements Runnable {

    final SaveLocalFileTask task;

    OpenSavedFileRunnable(SaveLocalFileTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        //移动完成以后打开文件
        task.activity.openLocalFile(task.info);
    }

}
