package org.wlf.filedownloader.base;

/**
 * Stand-in for FileDownloader's (org.wlf:FileDownloader, not on Maven Central) FailReason: why a download
 * failed, as a type string with the url and the cause.
 */
public class FailReason extends Exception {
    private final String url;
    private final String type;

    public FailReason(String url, String message, String type) {
        super(message);
        this.url = url;
        this.type = type;
    }

    public FailReason(String url, Throwable cause, String type) {
        super(cause);
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
