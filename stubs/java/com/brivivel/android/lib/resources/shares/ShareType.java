package com.brivivel.android.lib.resources.shares;

/**
 * Stand-in for the embedded file-sync client's share kinds (the client library, under the
 * scrambled name com.brivivel.android.lib.resources.shares.i, is not in the first commit): whom
 * a file is shared with.
 */
public enum ShareType {
    NO_SHARED, USER, GROUP, PUBLIC_LINK, EMAIL, CONTACT, FEDERATED, ROOM
}
