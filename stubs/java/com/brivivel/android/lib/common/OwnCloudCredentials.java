package com.brivivel.android.lib.common;

import okhttp3.Credentials;

/**
 * Stand-in for the file-sync client library's credentials (scrambled com.brivivel.android.lib.common.j;
 * the library is not in the first commit): a user name and password sent as HTTP basic authentication.
 */
public class OwnCloudCredentials {
    private final String username;
    private final String password;

    OwnCloudCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String toAuthorizationHeader() {
        return Credentials.basic(username, password == null ? "" : password);
    }
}
