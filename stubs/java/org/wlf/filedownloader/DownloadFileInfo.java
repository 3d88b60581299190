package org.wlf.filedownloader;

/**
 * Stand-in for FileDownloader's (org.wlf:FileDownloader, not on Maven Central) DownloadFileInfo: one
 * download's id, url, file path and sizes.
 */
public class DownloadFileInfo {
    private final Integer id;
    private final String url;
    private final String filePath;
    private final long fileSize;
    private final long downloadedSize;

    public DownloadFileInfo(Integer id, String url, String filePath, long fileSize, long downloadedSize) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.downloadedSize = downloadedSize;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
