/*
 * Two-value enum telling whether an entry is added or removed.
 */
package com.zs.rtc.sdk;

public enum UpdateOperation {
    ADD,
    REMOVE
}
