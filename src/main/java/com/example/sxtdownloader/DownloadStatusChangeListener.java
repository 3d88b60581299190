package com.example.sxtdownloader;

/**
 * 文件下载状态监听器
 */
public interface DownloadStatusChangeListener {

    /**
     * 当文件下载完毕后
     *
     * @param url      下载URL
     * @param tag      下载携带的附加数据
     * @param filePath 下载成功后的路径
     * @param fileName 文件名字
     * @return 返回文件内容校验的结果(true 校验成功 false 校验失败)
     */
    boolean checkDownloadResult(String url, Object tag, String filePath, String fileName);

    /**
     * 下载开始
     *
     * @param url 文件下载地址
     * @param tag 下载携带的附加数据
     */
    void onDownloadStarted(String url, Object tag);

    /**
     * 下载进度改变
     *
     * @param url          下载地址
     * @param current      当前已下载的文件大小
     * @param total        文件总大小
     * @param tag          附加数据
     */
    void onProgressChanged(String url, long current, long total, Object tag);

    /**
     * 下载完成
     *
     * @param url      下载地址
     * @param tag      附加数据
     * @param filePath 下载后的文件路径
     */
    void onDownloadCompleted(String url, Object tag, String filePath);

    /**
     * 下载准备中
     *
     * @param url 下载地址
     * @param tag 附加数据
     */
    void onDownloadPreparing(String url, Object tag);

    /**
     * 下载暂停
     *
     * @param url 下载地址
     * @param tag 附加数据
     */
    void onDownloadPaused(String url, Object tag);

    /**
     * 当前监听器是否活跃
     *
     * @return true 表示当前监听器可用，false 表示当前监听器不可用
     */
    boolean isActive();

    /**
     * 是否允许下载指定URL指向的文件
     *
     * @param url 文件地址
     * @param tag  附加数据
     */
    boolean isDownloadable(String url, Object tag);
}
