/*
 * Probes whether a host's TCP port accepts a connection, giving up after three seconds; every
 * caller shares one lazily created instance, and the context passed to getInstance is never used.
 */
package core.im.chat;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 检查服务器端口能否连通
 */
public class ServerConnectivity {
    private static final int TIMEOUT_MILLIS = 3000;
    private static ServerConnectivity instance;

    private ServerConnectivity() {
    }

    public static synchronized ServerConnectivity getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConnectivity();
        }
        return instance;
    }

    public boolean isAvailable(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
