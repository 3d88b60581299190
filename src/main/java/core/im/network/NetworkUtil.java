/*
 * Reports the type of the active network, using the connectivity service obtained from the app
 * instance.
 */
package core.im.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.app.SyimApp;

/**
 * 当前网络类型
 */
public class NetworkUtil {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;

    /**
     * -1 无网络，1 WiFi，0 其他（移动网络等）
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) SyimApp.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network that is not yet connected gives
        // TYPE_NONE; any connected type other than Wi-Fi, Ethernet included, is reported as
        // TYPE_MOBILE.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
