/*
 * Handles taps on the update-download notification according to the downloadStatus extra. Statuses
 * 1 and 2 are only logged. Status 3 clears all notifications and installs the pending update's
 * APK. Status 4 starts the download again.
 */
package com.example.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.app.SyimApp;
import com.example.syim.actions.ActionKeys;

import app.common.NotificationHelper;
import app.common.UpdateManager;
import log.Logger2;

public class UpdateDownloadBroadcastReceiver extends BroadcastReceiver {
    private static final String logTag = UpdateDownloadBroadcastReceiver.class.getSimpleName();
    public static final String downloadAction = ActionKeys.getUpdateNotifyClickAction();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (downloadAction.equals(intent.getAction())) {
            // A missing extra gives -1, which matches no branch, so the tap does nothing.
            int downloadStatus = intent.getExtras().getInt("downloadStatus", -1);
            if (downloadStatus == 1) {
                Logger2.debug(logTag, "当前正在下载新版本，点击了通知栏");
            } else if (downloadStatus == 2) {
                Logger2.debug(logTag, "当前已暂停下载新版本，点击了通知栏");
            } else if (downloadStatus == 3) {
                Logger2.debug(logTag, "当前下载新版本完成，点击了通知栏");

                // 清除现有的所有通知栏消息
                NotificationHelper.getInstance(context).clearAllNotifications();
                // The APK is installed from the file path that UpdateManager keeps for the pending
                // update.
                SyimApp.installApk(UpdateManager.getInstance(context).getPendingUpdate().getApkFilePath());
            } else if (downloadStatus == 4) {
                Logger2.debug(logTag, "当前下载新版本失败，点击了通知栏");
                // A tap after a failed download starts it again without asking the user.
                UpdateManager.getInstance(context).startDownload();
            }
        }
    }
}
