/*
 * Watches whether a host's TCP port accepts connections. Each run of pingTask on the given Handler
 * starts a new thread that tries to connect within ten seconds, then posts the result back to the
 * Handler. report passes a result to the listener only if it is the first result since
 * construction or differs from the previous one. startPing begins the cycle; stopPing stops the
 * rescheduling and drops late results.
 */
package app.chat.xmpp;

import android.os.Handler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks every interval whether a server's port accepts connections and reports when that changes
 * (the first result is always reported).
 */
public class KeepAliveManager {
    private final String host;
    private final int port;
    private final Handler handler;
    private final long interval;
    private final StateListener listener;
    private volatile boolean running;
    /**
     * Null until the first result, so that result is always delivered; read and written only on
     * the Handler's thread.
     */
    private Boolean lastState;

    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The blocking connect runs off the Handler's thread so a slow host does not hold that
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean connected = ping();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            report(connected);
                        }
                    });
                }
            }, "ping " + host + ":" + port).start();
            // Rescheduled right away rather than after the ping finishes.
            handler.postDelayed(this, interval);
        }
    };

    public KeepAliveManager(String host, int port, Handler handler, long interval, StateListener listener) {
        this.host = host;
        this.port = port;
        this.handler = handler;
        this.interval = interval;
        this.listener = listener;
    }

    public void startPing() {
        running = true;
        // Removing first keeps a second startPing from leaving two chains of pingTask on the
        // handler.
        handler.removeCallbacks(pingTask);
        handler.post(pingTask);
    }

    public void stopPing() {
        running = false;
        handler.removeCallbacks(pingTask);
    }

    private boolean ping() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 10 * 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void report(boolean connected) {
        // running is checked again because a ping started before stopPing can finish after it.
        if (running && (lastState == null || lastState != connected)) {
            lastState = connected;
            listener.onConnectionStateChanged(connected);
        }
    }

    public interface StateListener {
        void onConnectionStateChanged(boolean connected);
    }
}
