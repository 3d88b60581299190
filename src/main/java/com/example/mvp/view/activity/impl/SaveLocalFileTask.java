/*
 * Saves another user's cloud file as this account's local copy; it runs off the UI thread, queued
 * by PrivateCloudActivity.handleFileClick. It first records user action 1 both in storage and on
 * the object, which makes the swipe menu offer delete instead of download. A file that was already
 * downloaded is moved into FileUtils.getPcfDir() under the name FileNameUtil.resolveUniqueName
 * returns, saved with its new path, and opened on the UI thread by OpenSavedFileRunnable. A file
 * not yet present locally goes to the activity's downloadFile.
 */
package com.example.mvp.view.activity.impl;

import com.example.bean.FileInfo;
import com.example.bean.Utils.CloudFileUtil;
import com.example.sxtdownloader.FileNameUtil;

import app.util.FileUtils;

import java.io.File;

/**
 * 保存成本地文件操作
 */
class SaveLocalFileTask implements Runnable {

    final PrivateCloudActivity activity;
    final FileInfo info;

    SaveLocalFileTask(PrivateCloudActivity activity, FileInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        //标记属性
        CloudFileUtil.updateFileInfoAction(info, 1);
        info.setUserAction(1);

        //文件是否已经存在于本地
        if (CloudFileUtil.fileIsExists(info)) {
            //文件已经下载过：移动到另外的目录
            File oldFile = new File(info.getLocalPath());
            String newName = FileNameUtil.resolveUniqueName(FileUtils.getPcfDir(), info.getFileName());
            File newFile = new File(FileUtils.getPcfDir(), newName);
            // renameTo returns false when the move fails, for example across file systems; the
            // stored path then stays as it was and nothing is opened.
            if (oldFile.renameTo(newFile)) {
                //转移文件成功，设置localpath新的地址
                info.setLocalPath(newFile.getAbsolutePath());
                CloudFileUtil.updateFileInfo(info);

                //移动完成以后打开文件
                activity.runOnUiThread(new OpenSavedFileRunnable(SaveLocalFileTask.this));
            }
        } else {
            //文件未下载：下载该文件
            activity.downloadFile(info);
        }
    }

}
