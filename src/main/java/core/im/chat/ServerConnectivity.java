package core.im.chat;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells whether a server's port accepts a TCP connection; blocking, so callers stay off the main
 * thread.
 */
public class ServerConnectivity {
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static ServerConnectivity instance;

    public static synchronized ServerConnectivity getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConnectivity();
        }
        return instance;
    }

    public boolean isAvailable(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
