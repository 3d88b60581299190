package app.core.download;

import android.net.Uri;
import android.text.TextUtils;

import app.download.SxtDownloadListener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

import org.wlf.filedownloader.file_download.base.SSLSocketFactoryProvider;

/**
 * The fallback downloader (used for proxy addresses): every file goes into one download directory
 * under the name at the end of its URL. Tasks are kept by URL until their file is complete.
 */
public class FileDownloaderManager {

    private static final FileDownloaderManager instance = new FileDownloaderManager();

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private String downloadDir;
    private int callbackIntervalMillis;

    public static FileDownloaderManager getInstance() {
        return instance;
    }

    /**
     * @param debugMode              log the transfers (okdownload logs on its own)
     * @param downloadDir            directory of the downloaded files
     * @param callbackIntervalMillis least time between two progress reports
     * @param retryTimes             retries of a failed transfer (okdownload retries on its own)
     * @param connectTimeoutSeconds  connect time-out (okdownload's default applies)
     */
    public void init(boolean debugMode, String downloadDir, int callbackIntervalMillis, int retryTimes, int connectTimeoutSeconds) {
        // debugMode, retryTimes and connectTimeoutSeconds are not kept; only the directory and the
        // callback interval are.
        this.downloadDir = downloadDir;
        this.callbackIntervalMillis = callbackIntervalMillis;
    }

    public void startDownload(String url, Object tag, SSLSocketFactoryProvider provider) {
        // Before init there is no directory, so every start is dropped without notice, as is an
        // empty URL.
        if (TextUtils.isEmpty(url) || downloadDir == null) {
            return;
        }
        SSLSocketFactory factory = provider == null ? null : provider.getSSLSocketFactory();
        // The SSL factory is registered under the URL's host and port before the task is enqueued.
        // A null provider registers a null factory.
        SxtDownloadListener.getInstance().putSslConfig(SxtDownloadListener.getHostPort(url), factory, null);
        String fileName = Uri.parse(url).getLastPathSegment();
        DownloadTask.Builder builder = new DownloadTask.Builder(url, new File(downloadDir));
        if (!TextUtils.isEmpty(fileName)) {
            builder.setFilename(fileName);
        }
        builder.setMinIntervalMillisCallbackProcess(callbackIntervalMillis);
        DownloadTask task = builder.build();
        task.setTag(tag);
        // Starting the same URL again replaces the kept task.
        tasks.put(url, task);
        task.enqueue(SxtDownloadListener.getInstance());
    }

    /** Stops the task of the URL; its file part stays on disk and the task is kept. */
    public void pause(String url) {
        DownloadTask task = url == null ? null : tasks.get(url);
        if (task != null) {
            task.cancel();
        }
    }

    /** The task of the URL until its file is complete. */
    public DownloadTask getTask(String url) {
        DownloadTask task = url == null ? null : tasks.get(url);
        // Completed tasks are dropped lazily, on the first lookup after completion.
        if (task != null && StatusUtil.isCompleted(task)) {
            tasks.remove(url);
            return null;
        }
        return task;
    }
}
