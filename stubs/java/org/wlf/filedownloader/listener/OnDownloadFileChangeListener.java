package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * Stand-in for FileDownloader's (org.wlf:FileDownloader, not on Maven Central) OnDownloadFileChangeListener:
 * a download record created, updated (what changed) or deleted.
 */
public interface OnDownloadFileChangeListener {
    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);

    enum Type {
        DOWNLOAD_STATUS, DOWNLOADED_SIZE, SAVE_DIR, SAVE_FILE_NAME, OTHER
    }
}
