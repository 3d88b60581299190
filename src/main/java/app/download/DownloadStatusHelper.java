/*
 * Works out an okdownload task's status by combining the queue state from OkDownload's dispatcher
 * with the breakpoint record and the file on disk. getQueueStatus calls getFileStatus first and
 * consults the dispatcher only when the file is not complete, so a finished file wins over any
 * queue state. createTask builds tasks from the same url, directory and name inputs that these
 * checks later read back.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.core.breakpoint.BreakpointStore;

import java.io.File;

/**
 * 下载状态
 */
public class DownloadStatusHelper {

    /**
     * 创建DownloadTask
     *
     * @param url                 下载URL
     * @param parentPathFileParam 下载目录
     * @param fileName            下载文件名字
     */
    @NonNull
    public static com.liulishuo.okdownload.DownloadTask createTask( //
                                             @NonNull String url, @NonNull String parentPathFileParam, @Nullable String fileName //
    ) {
        // Every option not given here keeps the library default; fileName may be null, as its
        // annotation allows.
        return new com.liulishuo.okdownload.DownloadTask.Builder(url, parentPathFileParam, fileName).build();
    }

    /**
     * 获取下载任务状态
     *
     * @param task 下载任务
     * @return 下载任务状态
     */
    public static com.liulishuo.okdownload.StatusUtil.Status getQueueStatus(@NonNull com.liulishuo.okdownload.DownloadTask task) {
        // 获取文件下载状态
        com.liulishuo.okdownload.StatusUtil.Status fileDownloadStatus = DownloadStatusHelper.getFileStatus(task);
        if (fileDownloadStatus == com.liulishuo.okdownload.StatusUtil.Status.COMPLETED) {
            // 如果文件下载完成，则返回文件下载状态
            return com.liulishuo.okdownload.StatusUtil.Status.COMPLETED;
        }
        // 获取下载队列
        com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher downloadQueue = com.liulishuo.okdownload.OkDownload.with().downloadDispatcher();
        // 如果下载队列中该任务在等待，则返回等待状态
        if (downloadQueue.isPending(task)) {
            return com.liulishuo.okdownload.StatusUtil.Status.PENDING;
        }
        // 如果下载队列中该任务在运行，则返回下载中状态
        if (downloadQueue.isRunning(task)) {
            // A task the dispatcher holds neither way falls back to the file status, e.g. IDLE for
            // a partial file with a matching record, or UNKNOWN when nothing is on disk.
            return com.liulishuo.okdownload.StatusUtil.Status.RUNNING;
        }
        // 返回文件下载状态
        return fileDownloadStatus;
    }

    /**
     * 获取文件下载状态
     *
     * @param task 下载任务
     * @return 文件下载状态
     */
    public static com.liulishuo.okdownload.StatusUtil.Status getFileStatus(@NonNull com.liulishuo.okdownload.DownloadTask task) {
        // 获取下载任务所在的文件信息数据存储对象
        BreakpointStore store = com.liulishuo.okdownload.OkDownload.with().breakpointStore();
        // 获取下载任务对应的文件信息数据
        com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info = store.get(task.getId());
        // 获取下载任务对应的文件名数据
        String filename = task.getFilename();
        // 获取下载任务对应的父目录
        File parentFile = task.getParentFile();
        // 获取下载任务对应的文件路径
        File file = task.getFile();
        // 如果文件信息数据不为空
        if (info != null) {
            // 如果m()为false且文件信息数据的总长度小于等于0，则返回未知状态
            if (!info.isChunked() && info.getTotalLength() <= 0) {
                // Without chunked transfer and with no positive total length there is nothing to
                // measure progress against, so completion cannot be decided.
                return com.liulishuo.okdownload.StatusUtil.Status.UNKNOWN;
            }
            // 如果文件路径不为空且与文件信息数据中的路径相同，文件存在，并且已下载长度等于总长度，则返回文件下载状态完成
            if (file != null && file.equals(info.getFile()) && file.exists() && info.getTotalOffset() == info.getTotalLength()) {
                // Example: totalOffset 1048576 equal to totalLength 1048576 with the file present
                // gives COMPLETED; 524288 of 1048576 fails here and is caught as IDLE further
                // down.
                return com.liulishuo.okdownload.StatusUtil.Status.COMPLETED;
            }
            // 如果文件名为空且文件信息数据的路径不为空并且文件存在，则返回空闲状态
            if (filename == null && info.getFile() != null && info.getFile().exists()) {
                return com.liulishuo.okdownload.StatusUtil.Status.IDLE;
            }
            // 如果文件路径不为空且与文件信息数据中的路径相同，并且文件存在，则返回空闲状态
            if (file != null && file.equals(info.getFile()) && file.exists()) {
                // If this also fails, for example because the file was deleted after the record
                // was written, the method falls through to UNKNOWN.
                return com.liulishuo.okdownload.StatusUtil.Status.IDLE;
            }
        } else if (store.isOnlyMemoryCache()) {
            // 没有文件信息数据时，若存储对象的f()为真，则返回未知状态
            return com.liulishuo.okdownload.StatusUtil.Status.UNKNOWN;
        } else if (file != null && file.exists()) {
            // 如果文件存在，则返回文件下载状态完成
            return com.liulishuo.okdownload.StatusUtil.Status.COMPLETED;
        } else {
            // 根据URL从存储中获取文件名，并检查父目录下该文件是否存在
            String curFilename = store.getResponseFilename(task.getUrl());
            // The name recorded from an earlier server response for this URL is tried, so a task
            // built without a file name can still be found complete in parentFile; without such a
            // name the result is UNKNOWN.
            if (curFilename != null) {
                File another = new File(parentFile, curFilename);
                // 如果文件路径存在，则返回文件下载状态完成
                if (another.exists()) {
                    return com.liulishuo.okdownload.StatusUtil.Status.COMPLETED;
                }
            }
        }
        // 如果以上条件都不满足，则返回文件下载状态未知
        return com.liulishuo.okdownload.StatusUtil.Status.UNKNOWN;
    }
}
