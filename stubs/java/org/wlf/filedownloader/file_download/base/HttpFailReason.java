package org.wlf.filedownloader.file_download.base;

import org.wlf.filedownloader.base.FailReason;

/**
 * Stand-in for FileDownloader's (org.wlf:FileDownloader, not on Maven Central) HttpFailReason: the
 * network failure types.
 */
public class HttpFailReason extends FailReason {
    public static final String TYPE_NETWORK_DENIED = HttpFailReason.class.getName() + "_TYPE_NETWORK_DENIED";
    public static final String TYPE_NETWORK_TIMEOUT = HttpFailReason.class.getName() + "_TYPE_NETWORK_TIMEOUT";

    public HttpFailReason(String url, String message, String type) {
        super(url, message, type);
    }
}
