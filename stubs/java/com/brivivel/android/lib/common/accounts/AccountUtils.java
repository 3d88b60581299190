package com.brivivel.android.lib.common.accounts;

import android.net.Uri;

/**
 * Stand-in for the file-sync client library's account helpers (scrambled
 * com.brivivel.android.lib.common.n.b; the library is not in the first commit).
 */
public class AccountUtils {

    /** The account name: user name, "@", then the server address without scheme ("bob@host:38427/path"). */
    public static String buildAccountName(Uri serverBaseUrl, String username) {
        String url = serverBaseUrl.toString();
        int scheme = url.indexOf("://");
        if (scheme >= 0) {
            url = url.substring(scheme + 3);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return username + "@" + url;
    }
}
