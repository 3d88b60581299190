/*
 * Turns each download status callback into one debug log line keyed by the task id, covering the
 * waiting, preparing, prepared, downloading, paused, completed and failed stages. It holds no
 * state, so one instance can serve every task. The failure handler maps known failure types to
 * fixed messages and falls back to the exception message for any other type.
 */
package com.huawei.filedownloader;

import android.util.Log;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.file_download.base.HttpFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class DownloadStatusLogger implements OnFileDownloadStatusListener {

    private final String tag = DownloadStatusLogger.class.getSimpleName();

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + " 等待下载，下载地址:"
            + downloadFileInfo.getUrl());

    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + "正在连接资源……");
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + "连接资源成功");
    }

    /**
     * Speed and remaining time are logged exactly as passed in; the message text labels them as
     * KB/s and seconds.
     */
    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + "正在下载，当前下载速度："
            + downloadSpeed + "KB/S，估计剩余时间：" + remainingTime + "秒");
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + "已暂停");
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        Log.d(tag, "任务ID:" + downloadFileInfo.getId() + "已下载完成，文件地址：" + downloadFileInfo
            .getFilePath());
    }

    @Override
    public void onFileDownloadStatusFailed(String url,
        DownloadFileInfo downloadFileInfo,
        FileDownloadStatusFailReason failReason) {
        String failType = failReason.getType();
        failReason.getUrl();

        String taskId;
        // When downloadFileInfo is null the URL stands in as the task id, so the log line still
        // identifies which download failed.
        if (null == downloadFileInfo) {
            taskId = url;
        } else {
            taskId = downloadFileInfo.getId() + "";
        }

        // Each comparison puts the constant first, so a null failure type matches no branch and
        // reaches the generic message instead of throwing.
        if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
            // 资源链接失败
            Log.d(tag, "任务ID:" + taskId + "资源连接失败：" + url);
        } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
            .equals(failType)) {
            // 存储空间不足
            Log.d(tag, "任务ID:" + taskId + "本地存储空间不足，请清理空间再重新下载");
        } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
            // 网络异常
            Log.d(tag, "任务ID:" + taskId + "当前网络无法连接");
        } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
            // 网络超时
            Log.d(tag, "任务ID:" + taskId + "连接超时");
        } else {
            failReason.getCause();// 错误堆栈
            String msg = failReason.getMessage();// 错误信息
            // Any type not matched above, including other storage or HTTP failure codes, is
            // reported only through its message text.
            Log.d(tag, "任务ID:" + taskId + "失败，异常：" + msg);
        }
    }
}
