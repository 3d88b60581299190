/*
 * Relays status callbacks from the org.wlf file downloader to the DownloadStatusChangeListener
 * list held by DownloadManager. Each callback first resolves the URL to a tag through
 * FileDownloadManager.getTask and drops the event when no tag is registered, so only downloads
 * tracked there reach listeners. Completion notifies listeners and then deletes the task record. A
 * pause may re-enqueue the download through DownloadManager's handler. The other states are
 * forwarded one to one, all through the single instance from getInstance.
 */
package app.download;

import com.example.bean.Chat;
import com.example.bean.FileInfo;
import com.example.service.smack.SmackServiceImpl;
import com.example.sxtdownloader.DownloadManager;
import com.example.sxtdownloader.DownloadStatusChangeListener;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class DownloadStatusDispatcher implements OnFileDownloadStatusListener {
    private static DownloadStatusDispatcher instance = null;

    private DownloadStatusDispatcher() {
    }

    /**
     * Lazily creates the shared dispatcher; the second null check inside the lock stops two
     * threads that both saw null from building two instances.
     */
    public static DownloadStatusDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadStatusDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadStatusDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        // The tag is the object the download was registered with; a null tag means
        // FileDownloadManager does not track this URL, so no listener hears of it.
        Object tag = FileDownloadManager.getInstance().getTask(downloadFileInfo.getUrl());
        if (tag == null) return;
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            // Each listener gets the path as the downloader reports it; the task record is deleted
            // only after every listener has been told.
            listener.onDownloadCompleted(downloadFileInfo.getUrl(), tag, downloadFileInfo.getFilePath());
        }
        // 下载完成后删除该下载任务
        FileDownloadManager.getInstance().delete(downloadFileInfo.getUrl(), false, deleteListener);
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        Object tag = FileDownloadManager.getInstance().getTask(downloadFileInfo.getUrl());
        if (tag == null) return;
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            // Progress goes out as downloaded bytes against total bytes, e.g. 512 of 2048; the
            // speed and remaining time given by the downloader are not passed on.
            listener.onProgressChanged(downloadFileInfo.getUrl(), downloadFileInfo.getDownloadedSizeLong(), downloadFileInfo.getFileSizeLong(), tag);
        }
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
        // Uses the url argument rather than downloadFileInfo, because downloadFileInfo may be null
        // here; the file path passed on is then null as well.
        Object tag = FileDownloadManager.getInstance().getTask(url);
        if (tag == null) return;
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            listener.checkDownloadResult(url, tag, failReason.getMessage(), downloadFileInfo == null ? null : downloadFileInfo.getFilePath());
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        Object tag = FileDownloadManager.getInstance().getTask(downloadFileInfo.getUrl());
        if (tag == null) return;
        // Starts false and is ORed with each listener's answer, so one listener returning true is
        // enough to re-enqueue; with no listeners the download stays paused.
        boolean isDownloadable = false;
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            //没有判断 isActive
            isDownloadable |= listener.isDownloadable(downloadFileInfo.getUrl(), tag);
        }
        if (isDownloadable) {
            // The server id selects the SSL socket factory; a tag that is neither Chat nor
            // FileInfo leaves it null, and that null is what getSslSocketFactory receives.
            String serverId = null;
            if (tag instanceof Chat) {
                serverId = ((Chat) tag).getServerId();
            } else if (tag instanceof FileInfo) {
                serverId = ((FileInfo) tag).getServerId();
            }
            DownloadManager.getInstance().getHandler().enqueue(downloadFileInfo.getUrl(), tag, SmackServiceImpl.getInstance().getSslSocketFactory(serverId), true);
        }
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        Object tag = FileDownloadManager.getInstance().getTask(downloadFileInfo.getUrl());
        if (tag == null) return;
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            listener.onDownloadStarted(downloadFileInfo.getUrl(), tag);
        }
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        Object tag = FileDownloadManager.getInstance().getTask(downloadFileInfo.getUrl());
        if (tag == null) return;
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            listener.onDownloadPreparing(downloadFileInfo.getUrl(), tag);
        }
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        Object tag = FileDownloadManager.getInstance().getTask(downloadFileInfo.getUrl());
        if (tag == null) return;
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            // A waiting download reaches listeners through onDownloadPaused, not through a
            // separate waiting callback.
            listener.onDownloadPaused(downloadFileInfo.getUrl(), tag);
        }
    }

    /**
     * Passed to delete after completion; every callback is empty, so the outcome of the deletion,
     * failure included, is ignored.
     */
    private OnDeleteDownloadFileListener deleteListener = new OnDeleteDownloadFileListener() {
        @Override
        public void onDeleteDownloadFilePrepared(DownloadFileInfo needDeleteDownloadFileInfo) {
        }

        @Override
        public void onDeleteDownloadFileSuccess(DownloadFileInfo deletedDownloadFileInfo) {
        }

        @Override
        public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {

        }
    };
}
