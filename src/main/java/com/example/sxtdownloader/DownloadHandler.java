package com.example.sxtdownloader;

import java.util.List;

import org.wlf.filedownloader.file_download.base.SSLSocketFactoryProvider;

/**
 * 文件下载抽象接口<br>
 * 用于对文件下载进行抽象定义
 */
public interface DownloadHandler {

    /**
     * 添加下载状态监听器
     *
     * @param listener 监听器，为null时忽略
     */
    void addOnSxtDownloadStatusChangeListener(DownloadStatusChangeListener listener);

    /**
     * 移除监听器
     *
     * @param listener 监听器，为null时忽略
     */
    void removeOnSxtDownloadStatusChangeListener(DownloadStatusChangeListener listener);

    /**
     * 获取所有监听器
     */
    List<DownloadStatusChangeListener> getListeners();

    /**
     * 添加一个下载任务
     *
     * @param url 下载地址
     * @param tag 附加数据，为null表示下载升级包
     * @param provider 用于发送https请求所需的SSL证书信息，可以为空
     * @param canOverWrite 是否可以覆盖
     */
    void enqueue(String url, Object tag, SSLSocketFactoryProvider provider, boolean canOverWrite);


    /**
     * 取消指定下载任务
     * @param url  下载地址
     * @param tag 附加数据
     */
    void cancel(String url, Object tag);

    /**
     * 开启下载(不带附加数据)
     * @param url          下载地址
     * @param canOverWrite 是否可以覆盖
     */
    void startDownload(String url, boolean canOverWrite);

    /**
     * 指定下载URL是否在下载列表中
     *
     * @param url 文件下载地址
     * @param tag 附加数据
     * @return true 表示指定文件正在下载，false 表示未下载或已结束
     */
    boolean isDownloading(String url, Object tag);

    /**
     * 重置指定任务
     */
    void resetTask(Object tag);

    /**
     * 停止所有下载
     */
    void stopAll();
}
