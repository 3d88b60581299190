/*
 * Checks several shared helpers under Robolectric, each test standing alone: a host-override
 * system property rewriting a URL, the ActivityStack singleton following started and stopped
 * screens, random name suffixes, cent rounding, a TCP reachability probe, and the VoicePlayer
 * singleton playing one file at a time. The host-override and activity-stack tests change
 * process-wide state, the property and the registered lifecycle callbacks, and put it back in
 * finally blocks so later tests start from the same point.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.example.app.HostOverride;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.StringUtils2;
import app.core.ui.manager.ActivityStack;
import app.media.VoicePlayer;
import core.im.chat.ServerConnectivity;

/** Rules of the shared helpers that the chat, cloud and store jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {
    /** The syim.host.override setting points the fixed hosts elsewhere, keeping scheme, port and path. */
    @Test
    public void hostOverridePointsFixedHostsElsewhere() {
        String url = "http://www.cloudapp.example:8080/manage-web";
        // the build sets it for every test (pom.xml); unset, the code's own values stay
        String setting = System.clearProperty("syim.host.override");
        try {
            // With the property cleared, apply must hand the string back unchanged.
            assertEquals(url, HostOverride.apply(url));
            System.setProperty("syim.host.override", "127.0.0.1");
            assertEquals("http://127.0.0.1:8080/manage-web", HostOverride.apply(url));
        } finally {
            // clearProperty returned the earlier value or null; exactly that is restored, so a run
            // without the setting does not gain one.
            if (setting != null) {
                System.setProperty("syim.host.override", setting);
            } else {
                System.clearProperty("syim.host.override");
            }
        }
    }

    /** The app goes to the background when its last started screen stops, and comes back with the next one. */
    @Test
    public void activityStackReportsFrontAndBack() {
        // ActivityStack is a singleton; the callbacks registered below are removed again in
        // finally so activities of other tests do not reach it.
        ActivityStack stack = ActivityStack.getInstance();
        final List<String> events = new ArrayList<>();
        stack.setOnApplicationFrontBackgroundListener(new ActivityStack.OnApplicationFrontBackgroundListener() {
            @Override
            public void onForeground(Activity activity) {
                events.add("front");
            }

            @Override
            public void onBackground(Activity activity) {
                events.add("back");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // The stack learns of activities only through these lifecycle callbacks; without them
        // getTopActivity and isInBackground would not follow the Robolectric controllers.
        app.registerActivityLifecycleCallbacks(stack.getLifecycleCallbacks());
        try {
            // setup() drives each activity through create, start and resume, so the second one,
            // started last, is the top activity.
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            assertSame(second.get(), stack.getTopActivity());
            // Stopping the first while the second is still started must not report background: one
            // started screen is enough to stay in front.
            first.pause().stop();
            assertFalse(stack.isInBackground());
            // Now no started screen is left, so the stack reports background and the listener
            // records "back".
            second.pause().stop();
            assertTrue(stack.isInBackground());
            first.destroy();
            second.destroy();
            assertTrue(stack.isEmpty());
            // Exactly one "front" and one "back": the second start, while the app was already in
            // front, adds no second "front".
            assertEquals("[front, back]", events.toString());
        } finally {
            app.unregisterActivityLifecycleCallbacks(stack.getLifecycleCallbacks());
            stack.release();
        }
    }

    /** Auto-registered names carry a random suffix that the display strips again. */
    @Test
    public void randomSuffixIsStrippedForDisplay() {
        // The suffix is "_" plus exactly four digits, for example "bob_0042"; the regex rejects
        // any other length.
        String name = StringUtils2.appendRandomSuffix("bob");
        assertTrue(name.matches("bob_\\d{4}"));
        assertEquals("bob", StringUtils2.stripRandomSuffix(name));
        // Two digits are not the appended form, so "bob_12" counts as a real name and is left
        // whole.
        assertEquals("bob_12", StringUtils2.stripRandomSuffix("bob_12"));
    }

    /** Prices are rounded half up to cents before they are shown. */
    @Test
    public void pricesRoundHalfUpToCents() {
        // The double nearest 2.675 lies slightly below it, so rounding that binary value would
        // give 2.67; the expected 2.68 with delta 0 requires half-up rounding on the decimal
        // value.
        assertEquals(2.68, MoneyFormatter.roundTwoDecimals(2.675), 0);
        // 3.1 is padded to two decimals and prefixed with the ¥ sign.
        assertEquals("¥3.10", MoneyFormatter.formatCurrency(3.1));
    }

    /** A server counts as reachable only while something accepts connections on its port. */
    @Test
    public void serverReachableOnlyWhileListening() throws Exception {
        // The probe itself only needs a host and port; the instance is taken with the application
        // context.
        ServerConnectivity connectivity = ServerConnectivity.getInstance(RuntimeEnvironment.getApplication());
        int port;
        // Port 0 lets the system pick a free port, and binding to loopback keeps the listener
        // local to the test.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = server.getLocalPort();
            // The socket is still open inside the try, so the probe can connect.
            assertTrue(connectivity.isAvailable("127.0.0.1", port));
        }
        // try-with-resources has closed the socket, so nothing accepts on that port any more and
        // the probe must report false.
        assertFalse(connectivity.isAvailable("127.0.0.1", port));
    }

    /** One voice message plays at a time: starting another stops the first, and the end reports completion. */
    @Test
    public void voicePlayerPlaysOneAtATime() {
        // ShadowMediaPlayer plays only sources it has media info for; each clip gets a 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.amr"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/b.amr"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<String> events = new ArrayList<>();
        VoicePlayer player = VoicePlayer.getInstance();
        player.play("/a.amr", recorder("a", events));
        // Starting b while a plays must first stop a, so a's onStop comes before b's onStart.
        player.play("/b.amr", recorder("b", events));
        assertTrue(player.isPlaying());
        // Advancing the main looper 2 s passes b's 1000 ms length, so b completes; a never
        // completes because it was stopped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertEquals("[a start, a stop, b start, b complete]", events.toString());
    }

    /**
     * Each listener logs "<name> <event>" into one shared list, so the order of callbacks across
     * both clips can be compared as a single string.
     */
    private static VoicePlayer.PlaybackListener recorder(final String name, final List<String> events) {
        return new VoicePlayer.PlaybackListener() {
            @Override
            public void onStart() {
                events.add(name + " start");
            }

            @Override
            public void onComplete() {
                events.add(name + " complete");
            }

            @Override
            public void onStop() {
                events.add(name + " stop");
            }
        };
    }
}
