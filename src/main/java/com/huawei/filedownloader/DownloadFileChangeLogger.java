/*
 * Logs each create, update and delete event for a download file at debug level, tagging every line
 * with the task id. It keeps no state beyond the log tag, so one instance can be registered as the
 * downloader's file-change listener for all tasks.
 */
package com.huawei.filedownloader;

import android.util.Log;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;

/**
 * 下载文件监听器
 *
 */
public class DownloadFileChangeLogger implements OnDownloadFileChangeListener {

    /**
     * The simple class name keeps these lines separate from DownloadStatusLogger's lines when
     * filtering by tag.
     */
    private final String tag = DownloadFileChangeLogger.class.getSimpleName();

    @Override
    public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + " 下载文件被创建，文件地址：" + downloadFileInfo
            .getFilePath());
    }

    @Override
    public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + " 下载文件被更新，更新类型：" + type
            .toString());
    }

    @Override
    public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + " 下载文件被删除");
    }
}
