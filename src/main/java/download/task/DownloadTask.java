package download.task;

import android.text.TextUtils;

import app.core.task.DownloadTaskManager;
import app.download.DownloadCallbacks;
import app.download.SxtDownloadListener;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.StatusUtil;

import java.io.File;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * A chat or private-cloud file download, split into blocks of the size the file's version gives
 * (one connection per block, at most 10). It runs on okdownload; the task is kept by name (the
 * chat package id or the cloud download key) in DownloadTaskManager, so a later task of the same
 * name resumes into the same file.
 */
public class DownloadTask {

    private static final int MAX_CONNECTIONS = 10;

    private final String url;
    private final long fileLength;
    private final long blockSize;
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    private int bufferSize;
    private String name;
    private Object tag;
    private String filePath;
    private com.liulishuo.okdownload.DownloadTask okTask;

    private DownloadTask(DownloadTaskBuilder builder) {
        url = builder.url;
        fileLength = builder.fileLength;
        blockSize = builder.blockSize;
        sslSocketFactory = builder.sslSocketFactory;
        hostnameVerifier = builder.hostnameVerifier;
        bufferSize = builder.bufferSize;
        name = builder.name;
        tag = builder.tag;
        // An earlier task of the same name lends its file path, so this one resumes into the same
        // file. Nothing else is taken from it.
        DownloadTask previous = name == null ? null : DownloadTaskManager.getInstance().getTask(name);
        if (previous != null) {
            filePath = previous.filePath;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public Object getTag() {
        return tag;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * UNKNOWN while no file path is known for this task, otherwise the okdownload state of that
     * file.
     */
    public TaskState getState() {
        // Without a path there is no file to ask okdownload about.
        if (TextUtils.isEmpty(filePath)) {
            return TaskState.UNKNOWN;
        }
        File file = new File(filePath);
        // Before execute there is no okdownload task, so the status is looked up by url, directory
        // and file name.
        StatusUtil.Status status = okTask != null ? StatusUtil.getStatus(okTask)
                : StatusUtil.getStatus(url, file.getParent(), file.getName());
        switch (status) {
            case PENDING:
                return TaskState.PENDING;
            case RUNNING:
                return TaskState.RUNNING;
            case IDLE:
                return TaskState.IDLE;
            case COMPLETED:
                return TaskState.COMPLETED;
            // Covers okdownload's own UNKNOWN status.
            default:
                return TaskState.UNKNOWN;
        }
    }

    /** Number of connections: one per block of the file, 1 to 10. */
    int getBlockCount() {
        // An unknown or zero length or block size means a single connection.
        if (fileLength <= 0 || blockSize <= 0) {
            return 1;
        }
        // Ceiling division. 25 MiB in 4 MiB blocks gives 7 connections; 100 MiB in 1 MiB blocks
        // gives 100, capped to 10.
        long blocks = (fileLength + blockSize - 1) / blockSize;
        return (int) Math.max(1, Math.min(blocks, MAX_CONNECTIONS));
    }

    /**
     * Starts the download into the file path; events go to the listener with this task's tag.
     */
    public void execute(DownloadListener listener) {
        // filePath must be set before this, either inherited from an earlier task or through
        // setFilePath. new File(null) throws NullPointerException.
        File file = new File(filePath);
        String hostPort = SxtDownloadListener.getHostPort(url);
        // The SSL factory and hostname verifier are registered per host:port before starting, so
        // tasks to one host share whichever was set last.
        SxtDownloadListener.getInstance().putSslConfig(hostPort, sslSocketFactory, null);
        DownloadCallbacks.putHostnameVerifier(hostPort, hostnameVerifier);
        com.liulishuo.okdownload.DownloadTask.Builder builder =
                new com.liulishuo.okdownload.DownloadTask.Builder(url, file.getParentFile());
        builder.setFilename(file.getName());
        builder.setConnectionCount(getBlockCount());
        if (bufferSize > 0) {
            // bufferSize is in KiB, so 64 gives 65,536 bytes. Zero or less keeps okdownload's
            // default.
            builder.setReadBufferSize(bufferSize * 1024);
        }
        // With false, a file okdownload already counts as completed is downloaded again instead of
        // being reported done at once.
        builder.setPassIfAlreadyCompleted(false);
        okTask = builder.build();
        okTask.setTag(tag);
        // Registered under its name before enqueue, so a task built during this download finds
        // this file path.
        DownloadTaskManager.getInstance().add(this);
        okTask.enqueue(listener);
    }

    /** Stops the download; the part on disk is kept for a later resume. */
    public void cancel() {
        // Before execute there is nothing to cancel.
        if (okTask != null) {
            okTask.cancel();
        }
    }

    public static class DownloadTaskBuilder {
        private final String url;
        private final long fileLength;
        private final long blockSize;
        private final SSLSocketFactory sslSocketFactory;
        private final HostnameVerifier hostnameVerifier;
        private int bufferSize;
        private String name;
        private Object tag;

        public DownloadTaskBuilder(String url, long fileLength, long blockSize,
                                   SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
            this.url = url;
            this.fileLength = fileLength;
            this.blockSize = blockSize;
            this.sslSocketFactory = sslSocketFactory;
            this.hostnameVerifier = hostnameVerifier;
        }

        /** Read buffer, KiB. */
        public DownloadTaskBuilder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public DownloadTaskBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public DownloadTaskBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
