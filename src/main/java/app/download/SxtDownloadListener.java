/*
 * Receives okdownload task events, forwards them to the listeners registered with DownloadManager
 * and keeps per-URL bookkeeping for the rest of the app. started adds the URL to activeUrls.
 * canceled, completed and error remove it, together with the temp file name recorded for that URL,
 * and isActive and isFileNameUsed read this state. It also caches SSL socket factories and trust
 * managers per host:port key, and the first registration wins. A cancel that any listener marks as
 * downloadable is re-enqueued through DownloadManager's handler.
 */
package app.download;

import androidx.annotation.NonNull;

import java.util.HashMap;

import com.example.bean.Chat;
import com.example.bean.FileInfo;
import com.example.service.smack.SmackServiceImpl;
import com.example.sxtdownloader.DownloadManager;
import com.example.sxtdownloader.DownloadStatusChangeListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import android.util.Log;

public class SxtDownloadListener extends com.liulishuo.okdownload.core.listener.DownloadListener3 {
    private static final String TAG = "c";
    /**
     * URLs of tasks that have started and not yet ended; being a list, a URL started twice appears
     * twice and each end event removes one occurrence.
     */
    private List<String> activeUrls = new CopyOnWriteArrayList<>();
    /**
     * Maps a download URL to the temp file name given to recordFileName; isFileNameUsed searches
     * the values, so a name counts as taken while any URL holds it.
     */
    private Map<String, String> usedFileNames = new ConcurrentHashMap<>();

    /**
     * Keyed by whatever string putSslConfig receives, such as getHostPort output;
     * getSslSocketFactory and getTrustManagers must pass the same form of key.
     */
    private Map<String, SSLSocketFactory> sslFactories = new HashMap<>();
    private Map<String, TrustManager[]> trustManagers = new HashMap<>();

    private static SxtDownloadListener instance = null;

    private SxtDownloadListener() {
    }

    public static SxtDownloadListener getInstance() {
        if (instance == null) {
            synchronized (SxtDownloadListener.class) {
                if (instance == null) {
                    instance = new SxtDownloadListener();
                }
            }
        }
        return instance;
    }

    public static String getHostPort(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            return null;
        }
        return url.getHost() + ":" + url.getPort();
    }

    public boolean isFileNameUsed(String fileName) {
        boolean ret = usedFileNames.containsValue(fileName);
        Log.d(TAG, "是否已经使用文件名：" + fileName + "：" + ret);
        Log.d(TAG, "已使用文件名列表：" + usedFileNames);
        return ret;
    }

    /**
     * Null values are skipped and an existing entry for hostPort is never replaced, so the first
     * factory and trust managers registered for a key stay in use.
     */
    public void putSslConfig(String hostPort, SSLSocketFactory sslSocketFactory, TrustManager[] trustManagers) {
        if (sslSocketFactory != null && !this.sslFactories.containsKey(hostPort)) {
            this.sslFactories.put(hostPort, sslSocketFactory);
        }
        if (trustManagers != null && !this.trustManagers.containsKey(hostPort)) {
            this.trustManagers.put(hostPort, trustManagers);
        }
    }

    public void recordFileName(String url, String tempFileName) {
        usedFileNames.put(url, tempFileName);
    }

    @Override
    public void connected(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentOffset, long totalLength) {
        Log.d(TAG, "连接资源成功：currentOffset=" + currentOffset + ",totalLength" + totalLength + ",URL=" + task.getUrl());
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            // A listener is skipped only when it is inactive and the task has no tag; active
            // listeners also receive untagged tasks, with a null tag.
            if (!listener.isActive() && task.getTag() == null) continue;
            listener.onDownloadStarted(task.getUrl(), task.getTag());
        }
    }

    @Override
    public void progress(@NonNull com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            if (!listener.isActive() && task.getTag() == null) continue;
            listener.onProgressChanged(task.getUrl(), currentOffset, totalLength, task.getTag());
        }
    }

    @Override
    public void retry(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull com.liulishuo.okdownload.core.cause.ResumeFailedCause cause) {
        Log.d(TAG, "正在重试，原因：" + cause + "，url=" + task.getUrl());
    }

    @Override
    protected void canceled(@NonNull com.liulishuo.okdownload.DownloadTask task) {
        boolean isDownloadable = false;
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            if (!listener.isActive() && task.getTag() == null) continue;
            // ORed across listeners, so one listener returning true triggers the re-download
            // below.
            isDownloadable |= listener.isDownloadable(task.getUrl(), task.getTag());
        }
        // Bookkeeping is cleared before any re-enqueue, so the new download of the same URL does
        // not find the old entry or temp name.
        activeUrls.remove(task.getUrl());
        usedFileNames.remove(task.getUrl());
        // 取消后按需重新下载
        if (isDownloadable && task.getTag() != null) {
            // Untagged tasks are never re-enqueued; a tag that is neither Chat nor FileInfo passes
            // a null server id to getSslSocketFactory.
            String serverId = null;
            if (task.getTag() instanceof Chat) {
                serverId = ((Chat) task.getTag()).getServerId();
            } else if (task.getTag() instanceof FileInfo) {
                serverId = ((FileInfo) task.getTag()).getServerId();
            }
            DownloadManager.getInstance().getHandler().enqueue(task.getUrl(), task.getTag(), SmackServiceImpl.getInstance().getSslSocketFactory(serverId), true);
        }
        Log.d(TAG, "下载取消，是否自动重新下载：" + isDownloadable + ",URL=" + task.getUrl());
    }

    @Override
    protected void completed(@NonNull com.liulishuo.okdownload.DownloadTask task) {
        Log.d(TAG, "下载完成,task=" + task.toString());
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            if (!listener.isActive() && task.getTag() == null) continue;
            listener.onDownloadCompleted(task.getUrl(), task.getTag(), task.getFile().getAbsolutePath());
        }
        // Removal runs after listeners are notified, so during onDownloadCompleted isActive still
        // reports the URL as active.
        activeUrls.remove(task.getUrl());
        usedFileNames.remove(task.getUrl());
    }

    @Override
    protected void error(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull Exception exception) {
        Log.d(TAG, "下载失败：" + task.getUrl() + ",异常信息：" + (exception != null ? exception.getLocalizedMessage() : ""));
        exception.printStackTrace();
        for (DownloadStatusChangeListener listener : DownloadManager.getInstance().getListeners()) {
            if (!listener.isActive() && task.getTag() == null) continue;
            String savedFilePath = null;
            // The saved path stays null when the task has no file object.
            if (task.getFile() != null) savedFilePath = task.getFile().getAbsolutePath();
            listener.checkDownloadResult(task.getUrl(), task.getTag(), exception == null ? null : exception.getMessage(), savedFilePath);
        }
        activeUrls.remove(task.getUrl());
        usedFileNames.remove(task.getUrl());
    }

    @Override
    protected void started(@NonNull com.liulishuo.okdownload.DownloadTask task) {
        Log.d(TAG, "下载任务开始," + task.toString());
        // Only this event adds to activeUrls; retry and warn just log and change no state.
        activeUrls.add(task.getUrl());
    }

    @Override
    protected void warn(@NonNull com.liulishuo.okdownload.DownloadTask task) {
        Log.d(TAG, "警告：" + task.getUrl());
    }

    public SSLSocketFactory getSslSocketFactory(String url) {
        return this.sslFactories.get(url);
    }

    public TrustManager[] getTrustManagers(String url) {
        return this.trustManagers.get(url);
    }

    public boolean isActive(String url) {
        return activeUrls.contains(url);
    }
}
