package download.task;

/**
 * State of a file download task (see DownloadTask.getState()).
 */
public enum TaskState {
    /** No earlier record of this task: a new file path must be chosen. */
    UNKNOWN,
    /** Queued, not yet started. */
    PENDING,
    /** Downloading now. */
    RUNNING,
    /** Stopped part way; the file on disk can be resumed. */
    IDLE,
    /** The whole file is on disk. */
    COMPLETED
}
