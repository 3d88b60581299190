/*
 * Checks that the keep-alive pinger reports the server's reachability only when it changes, not
 * once per ping. The Robolectric main looper is paused, so the test drives the scheduled pings
 * itself, and a real local listening socket plays the server. The socket is closed just before the
 * third ping, so the reports must be exactly true, then false.
 */
package app.chat.xmpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The server's state is reported when it changes, not at every ping. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeepAliveManagerTest {

    @Test
    public void reportsOnlyChanges() throws Exception {
        final List<Boolean> states = new ArrayList<>();
        // Port 0 lets the system pick a free port, and connections succeed while this socket stays
        // open.
        ServerSocket server = new ServerSocket(0);
        KeepAliveManager manager = new KeepAliveManager("127.0.0.1", server.getLocalPort(),
                new Handler(Looper.getMainLooper()), 1000L, states::add);
        manager.startPing();
        for (int ping = 0; ping < 3; ping++) {
            if (ping == 2) {
                server.close();
            }
            // idleFor moves the looper's clock forward one 1000 ms ping interval so the due ping
            // runs, the sleep gives work outside the looper time to finish, and idle() then runs
            // whatever that work posted back.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.stopPing();
        // Pings 0 and 1 both reach the open socket but give a single true, and ping 2 after the
        // close gives the one false.
        assertEquals("[true, false]", states.toString());
    }
}
