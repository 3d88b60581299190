/*
 * Asks the user to turn on the app's notifications when they are off, at most once per instance. A
 * screen creates an instance with create and calls checkOnResume. The first call checks whether
 * notifications are enabled and whether the user opted out, and only then shows a dialog that
 * cannot be cancelled. The positive button opens the system notification settings, the negative
 * button only closes the dialog, and the neutral button stores the opt-out in AppPreferences.
 * resetPromptSuppression clears that opt-out, and dismissDialog closes a dialog that is still
 * showing.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.example.data.sp.AppPreferences;
import com.ljs.sxt.R;

public class NotificationPermissionDialog {
    private Context context;
    private AlertDialog dialog;
    /**
     * Cleared on the first checkOnResume, so later resumes never check again for this instance.
     */
    private boolean shouldCheck = true;

    private NotificationPermissionDialog(Context context) {
        this.context = context;
    }

    private boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static NotificationPermissionDialog create(Context context) {
        return new NotificationPermissionDialog(context);
    }

    private void checkPermission() {
        if (isNotificationEnabled()) return;
        if (isPromptSuppressed()) return;

        showPermissionDialog();
    }

    /**
     * Picks the settings screen by API level. Level 26 and up pass the package extra to the
     * notification settings action, and 21 to 25 pass package and uid extras. Level 19 opens app
     * details. Levels 15 to 18 and 20 open app details with FLAG_ACTIVITY_NEW_TASK. Below 15 the
     * intent has no action.
     */
    private Intent createSettingsIntent(Context context) {
        Intent intent = new Intent();
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    .putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    .putExtra("app_package", context.getPackageName())
                    .putExtra("app_uid", context.getApplicationInfo().uid);
        } else if (sdkVersion == 19) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .addCategory("android.intent.category.DEFAULT")
                    .setData(Uri.parse("package:" + context.getPackageName()));
        } else if (sdkVersion >= 15) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }

        return intent;
    }

    /** The stored flag means "ask"; the prompt is suppressed once the user chose not to be asked in this version. */
    private boolean isPromptSuppressed() {
        return !AppPreferences.isNotificationPermissionAsk();
    }

    public static void resetPromptSuppression() {
        setPromptSuppressed(false);
    }

    /**
     * Stores the inverse, so passing true writes a false ask flag.
     */
    private static void setPromptSuppressed(boolean value) {
        AppPreferences.setNotificationPermissionAskFlag(!value);
    }

    /**
     * 显示Dialog，引导用户打开消息开关
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.not_open_notify_permission);
        builder.setMessage(R.string.not_open_notify_permission_hint);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button drops the reference, so dismissDialog does not act on a dialog that
                // has already closed.
                NotificationPermissionDialog.this.dialog = null;

                Intent it = createSettingsIntent(context);
                context.startActivity(it);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotificationPermissionDialog.this.dialog = null;
            }
        });
        builder.setNeutralButton(R.string.current_version_not_ask, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotificationPermissionDialog.this.dialog = null;
                setPromptSuppressed(true);
            }
        });
        // With back-press and outside-touch cancel off, the dialog ends only through a button or
        // dismissDialog.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public void checkOnResume() {
        if (!shouldCheck) {
            return;
        }
        // Cleared before the check, so even a check that returns early counts as the one check.
        shouldCheck = false;
        checkPermission();
    }
}
