package com.huawei.hms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vendor push services behind the app's push backends (HMS Core with Huawei's push
 * cloud, Xiaomi's MiPush, OPPO's push; none is served or reachable). An app that registers while the
 * phone has a network gets a token, the same one each time for that app on that platform, as on a
 * phone; without a network the service can't reach its cloud and issues none. A message the app's
 * server sends to a token reaches the app the way that vendor delivers it: the backend's stand-in hands
 * its Inbox over at registration (HMS Core broadcasts to the app's manifest receiver, MiPush calls the
 * app's receiver). Tests play the app server's part with send(token, message).
 */
public final class PushCloud {
    /** How a registered app is reached. */
    public interface Inbox {
        void deliver(String message);
    }

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Inbox> inboxes = new HashMap<>();

    private PushCloud() {
    }

    /** The app's token on the platform, or null when the phone has no network. */
    public static synchronized String register(Context context, String platform, Inbox inbox) {
        if (!isOnline(context)) {
            return null;
        }
        String key = platform + "/" + context.getPackageName();
        String token = tokens.get(key);
        if (token == null) {
            token = platform.toLowerCase() + "-" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(key, token);
        }
        inboxes.put(token, inbox);
        return token;
    }

    /** The app server's push to a token; false when no app registered it. */
    public static boolean send(String token, String message) {
        Inbox inbox;
        synchronized (PushCloud.class) {
            inbox = inboxes.get(token);
        }
        if (inbox == null) {
            return false;
        }
        inbox.deliver(message);
        return true;
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
