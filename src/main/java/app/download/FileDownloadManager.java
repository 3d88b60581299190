package app.download;

import app.core.download.FileDownloaderManager;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * The downloads of the fallback downloader (FileDownloaderManager) by URL, as the status
 * dispatcher sees them: the tag each was started with, and their removal.
 */
public class FileDownloadManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final FileDownloadManager instance = new FileDownloadManager();

    public static FileDownloadManager getInstance() {
        return instance;
    }

    /** The tag (Chat, FileInfo or null) of the URL's download, or null when there is none. */
    public Object getTask(String url) {
        DownloadTask task = FileDownloaderManager.getInstance().getTask(url);
        return task == null ? null : task.getTag();
    }

    /**
     * Stops the URL's download and, when asked, deletes its file; the listener hears of it before
     * and after.
     */
    public void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        // An unknown URL returns without calling the listener at all.
        DownloadTask task = FileDownloaderManager.getInstance().getTask(url);
        if (task == null) {
            return;
        }
        File file = task.getFile();
        // With no breakpoint info, both the total length and the offset are reported as 0.
        BreakpointInfo info = StatusUtil.getCurrentInfo(task);
        DownloadFileInfo fileInfo = new DownloadFileInfo(task.getId(), url, file == null ? null : file.getPath(),
                info == null ? 0 : info.getTotalLength(), info == null ? 0 : info.getTotalOffset());
        // The listener hears "prepared" before the download is paused.
        if (listener != null) {
            listener.onDeleteDownloadFilePrepared(fileInfo);
        }
        // The download is paused before its file is removed. The task itself is only paused, not
        // taken out of FileDownloaderManager.
        FileDownloaderManager.getInstance().pause(url);
        // Deletion is reported as success when deleteDownloadedFile is false or the file is
        // missing. Only a failed File.delete() reports failure.
        if (deleteDownloadedFile && file != null && file.exists() && !file.delete()) {
            if (listener != null) {
                listener.onDeleteDownloadFileFailed(fileInfo,
                        new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason(url, "file not deleted", "DELETE_FILE_FAILED"));
            }
            // After a failure, success is not reported as well.
            return;
        }
        if (listener != null) {
            listener.onDeleteDownloadFileSuccess(fileInfo);
        }
    }
}
