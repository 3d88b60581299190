package com.brivivel.android.authentication;

/**
 * Stand-in for the file-sync client's URL helper (scrambled com.brivivel.android.authentication.k_2; the
 * client is not in the first commit): turns the address a login check ended on into the server's base URL.
 */
public class AuthenticatorUrlUtils {

    public static String trimUrlSuffix(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        if (url.endsWith(AuthenticatorAsyncTask.USER_INFO_PATH)) {
            url = url.substring(0, url.length() - AuthenticatorAsyncTask.USER_INFO_PATH.length());
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
