package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

    /**
     * size 大于 0 时为固定大小的线程池，否则为按需创建线程的线程池
     */
    public static ExecutorService createExecutor(int size) {
        return size > 0 ? Executors.newFixedThreadPool(size) : Executors.newCachedThreadPool();
    }
}
