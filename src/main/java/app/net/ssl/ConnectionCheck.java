package app.net.ssl;

/**
 * annotate: 网络是否可用
 */
public interface ConnectionCheck {
    /**
     * 网络是否可用
     */
    boolean isEnabled();

    /**
     * 网络是否可用并且以准备好接收消息
     */
    boolean isReady();
}
