package core.im.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.app.SyimApp;

/**
 * The type of the active network: -1 none, 0 mobile (or other), 1 wifi.
 */
public class NetworkUtil {
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) SyimApp.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
