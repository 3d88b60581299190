package app.core.task;

import android.text.TextUtils;

import download.task.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file download tasks started through download.task.DownloadTask, kept by task name while
 * management is enabled.
 */
public class DownloadTaskManager {

    private static final DownloadTaskManager instance = new DownloadTaskManager();

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private volatile boolean enabled;

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void add(DownloadTask task) {
        // Tasks added while disabled, or without a name, are never tracked. A second task with the
        // same name replaces the first.
        if (enabled && task.getName() != null) {
            tasks.put(task.getName(), task);
        }
    }

    public DownloadTask getTask(String name) {
        return name == null ? null : tasks.get(name);
    }

    /** Stops every task downloading the url; their files stay for a resume. */
    public void pause(String url) {
        for (DownloadTask task : tasks.values()) {
            // A null url matches tasks whose url is null. Paused tasks stay in the map.
            if (TextUtils.equals(task.getUrl(), url)) {
                task.cancel();
            }
        }
    }

    /** Stops all tasks and forgets them. */
    public void clearAll() {
        for (DownloadTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }
}
