/*
 * Sets the launcher badge count through ShortcutBadger when that feature is supported, and clears
 * the app's notification when the count is zero.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import me.leolin.shortcutbadger.ShortcutBadger;

import app.common.Feature;
import app.common.FeatureChecker;
import com.example.app.SyimApp;

public class NotificationBadger {

    /**
     * 小米设备结合notification设置角标,其他设备直接设置数量
     */

    public static void updateBadge(Notification notification, int number){
        if(FeatureChecker.getInstance().supports(Feature.FeatureType.SHORTCUT_BADGER)){
            // For the manufacturer named here, the count is applied together with the
            // notification; other devices get the count alone.
            if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                ShortcutBadger.applyNotification(SyimApp.getAppInstance(),notification,number);
            }else{
                ShortcutBadger.applyCount(SyimApp.getAppInstance(), number);
            }
        }
        // Runs even when badging is unsupported, so a zero count always clears the notification.
        if(number==0){
            //当数量设为0的时候,清空通知栏的通知
            clearNotifications();
        }
    }
    public static void clearNotifications(){
        NotificationManager notificationManager=(NotificationManager) SyimApp.getAppInstance().getSystemService(Service.NOTIFICATION_SERVICE);
        if(notificationManager!=null){
            // Cancels only the notification posted with id 2.
            notificationManager.cancel(2);
        }
    }
}
