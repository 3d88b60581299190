/*
 * Declares only start; no stop or result method is part of this interface.
 */
package unnamed;

/**
 * 支付结果的轮询任务
 */
public interface PollingTask {
    void start();
}
