/*
 * Starts the chat service through the same helper the app uses and checks its foreground
 * notification. The notification text must end with the "running" string. Its channel must exist
 * in NotificationManager and be named after the package with ".other" appended.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.example.service.CoreServiceHelper;
import com.example.syim.service.ServiceRef;
import com.ljs.sxt.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat service, started as the program starts it, runs in the foreground with its notification on the app's quiet channel. */
@RunWith(RobolectricTestRunner.class)
public class RunningNotificationTest {
    @Test
    public void startedChatServiceShowsItsRunningNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This only asks for the service to start, and the next call must return the instance for
        // the shadow to inspect.
        CoreServiceHelper.startService(app, ServiceRef.getServiceClass(), "test");
        Service service = AndroidHost.startRequestedService();
        assertNotNull(service);

        Notification running = shadowOf(service).getLastForegroundNotification();
        assertNotNull("the service runs in the foreground", running);
        // Only the ending is checked, so any text before the "running" string is allowed.
        assertTrue(running.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(app.getString(com.ljs.sxt.R.string.running)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must already be registered, not just named on the notification.
        assertNotNull("its channel exists", manager.getNotificationChannel(running.getChannelId()));
        assertEquals(app.getPackageName() + ".other", running.getChannelId());
    }
}
