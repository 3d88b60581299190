package com.brivivel.android.lib.common;

/**
 * Stand-in for the file-sync client library's user info (scrambled com.brivivel.android.lib.common.m_2;
 * the library is not in the first commit): what the server's user-info call answers for the logged-in user.
 */
public class UserInfo {
    private final String id;
    private final String displayName;

    public UserInfo(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
