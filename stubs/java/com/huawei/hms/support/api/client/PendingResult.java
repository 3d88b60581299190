package com.huawei.hms.support.api.client;

/**
 * Stand-in for the Huawei Mobile Services SDK's PendingResult (not on Maven Central): a result that
 * await() hands over once it is there.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Returns at once; the real await() blocks until the result arrives.
     */
    public R await() {
        return result;
    }
}
