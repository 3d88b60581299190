package core.im.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/** A server counts as reachable while its port accepts connections, and not once it is closed. */
public class ServerConnectivityTest {
    @Test
    public void reachableOnlyWhileThePortListens() throws Exception {
        ServerConnectivity connectivity = ServerConnectivity.getInstance(null);
        int port;
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
            assertTrue(connectivity.isAvailable("127.0.0.1", port));
        }
        assertFalse(connectivity.isAvailable("127.0.0.1", port));
    }
}
