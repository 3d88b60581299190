/*
 * Starts the app as a Huawei device with no active network, then makes Wi-Fi active and sends the
 * connectivity broadcast. The test polls the stored last push token until it appears and checks
 * that it equals the token the push manager holds. Together these show that the broadcast led to a
 * new registration whose token was saved.
 */
package com.example.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.example.app.SyimApp;
import com.example.data.sp.AppPreferences;
import com.huawei.pushmanage.PushManager;
import com.ljs.sxt.AndroidHost;
import com.shsy.syimpro.service.SxtService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A Huawei phone that started without a network: HMS Core could issue no push token. When the network
 * comes back, Android's connectivity broadcast reaches the chat service's NetworkBroadcastReceiver,
 * which registers push again; the token HMS Core then issues is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetworkBroadcastReceiverTest.OfflineHuaweiPhone.class)
public class NetworkBroadcastReceiverTest {
    /**
     * Manufacturer and network are set before super.onCreate so the app's own startup already sees
     * a Huawei phone with no network.
     */
    public static class OfflineHuaweiPhone extends SyimApp {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("HUAWEI");
            shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            super.onCreate();
        }
    }

    @Test
    public void connectivityBroadcastRegistersPushAgain() throws Exception {
        SxtService service = AndroidHost.provideService(SxtService.class);
        // One second of main-looper time lets the service's startup work run before the missing
        // token is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("no token without a network", PushManager.getInstance().getToken());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network now counts as active, so the broadcast below reports a network
        // that is up.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        String token = null;
        // Polls up to 100 times, advancing the looper 100 ms and sleeping 50 ms each time, and
        // stops at the first stored token.
        for (int i = 0; i < 100 && token == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            token = AppPreferences.getLastPushToken();
        }
        assertNotNull("push registered again and its token stored", token);
        assertEquals(token, PushManager.getInstance().getToken());
    }
}
