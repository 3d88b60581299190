package com.huawei.hms.api;

/**
 * Stand-in for the Huawei Mobile Services SDK's ConnectionResult (com.huawei.hms:base, not on Maven
 * Central): the outcome of a failed HuaweiApiClient connection.
 */
public class ConnectionResult {
    /** HMS Core is not installed on the device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
