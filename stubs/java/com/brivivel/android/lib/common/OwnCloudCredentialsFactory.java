package com.brivivel.android.lib.common;

/**
 * Stand-in for the file-sync client library's credentials factory (scrambled
 * com.brivivel.android.lib.common.k_2; the library is not in the first commit).
 */
public class OwnCloudCredentialsFactory {

    public static OwnCloudCredentials newBasicCredentials(String username, String password) {
        return new OwnCloudCredentials(username, password);
    }
}
