/*
 * Classifies server endpoints and reads flags from the shared app config; the proxy checks for a
 * code, a room and a roster all come down to isProxyAddress on their own host and port fields.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.app.AppConfigHolder;
import com.example.bean.CodeInfo;
import com.example.bean.Room;
import com.example.bean.Roster;

public class ServerChecks {

    public static boolean isProxyServer(@NonNull CodeInfo codeInfo) {
        return isProxyAddress(codeInfo.getUser().getServerInfo().getServerUrl(), codeInfo.getUser().getServerInfo().getP5222());
    }

    public static boolean isProxyRoom(@NonNull Room room) {
        return isProxyAddress(room.getServerUrl(), room.getP5222());
    }

    public static boolean isProxyRoster(@NonNull Roster roster) {
        return isProxyAddress(roster.getServerUrl(), roster.getPort());
    }

    /**
     * True only for the fixed proxy host with a port below 30000; TextUtils.equals is null-safe,
     * so a null URL just gives false.
     */
    public static boolean isProxyAddress(String serverUrl, int port) {
        return TextUtils.equals(serverUrl, "proxy.example") && port < 30_000;
    }

    public static boolean hasNoUserId() {
        return AppConfigHolder.getInstance().getConfig().getUserId()==0;
    }

    /**
     * The server reports deleted files (message status 212) only in the pro edition.
     */
    public static boolean isFileCheckEnabled() {
        return AppConfigHolder.getInstance().getConfig().isSxtPro();
    }

    /**
     * Ports 30000 to 30050 fall in neither this range nor the proxy range.
     */
    public static boolean isHighPort(int port) {
        return port >= 30_051;
    }

}
