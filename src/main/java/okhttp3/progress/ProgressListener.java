package okhttp3.progress;

import okhttp3.subsection.FileBlock;

/**
 * Receives upload progress and outcome for one FileBlock at a time, so callers can tell blocks of
 * the same file apart.
 */
public interface ProgressListener {
    /**
     *
     * @param writed        已上传的数据长度
     * @param contentLength 请求body 总长度
     */
    void onProgress(FileBlock block, long writed, final long contentLength, boolean done);

    void onSucceed(FileBlock block);

    void onError(FileBlock block);
}
