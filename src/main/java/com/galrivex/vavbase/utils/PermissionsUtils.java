/*
 * Runtime permission checks for calls, shared through one lazily created instance. chekPermissions
 * stores the caller's callback and permission list, then either passes at once or asks the system
 * for the missing permissions. The system's answer must then reach onRequestPermissionsResult,
 * which reads the stored state. That method passes when all permissions were granted. Otherwise it
 * names the refused ones in a dialog that opens the settings page or reports the refusal.
 */
package com.galrivex.vavbase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions of the call screen: asks for the missing ones, and when some are refused
 * names them in a dialog that leads to the app's settings page (opened for result with the
 * caller's follow-up code) or refuses the call.
 */
public class PermissionsUtils {
    private static PermissionsUtils instance;
    /**
     * Overwritten by each chekPermissions call, so only the latest caller is answered.
     */
    private IPermissionsResult permissionsResult;
    private String[] requestedPermissions;

    public interface IPermissionsResult {
        void passPermissons(int requestCode);

        void forbitPermissons(int requestCode);
    }

    public static synchronized PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    public void chekPermissions(Activity activity, String[] permissions, String[] names, IPermissionsResult result, int requestCode) {
        permissionsResult = result;
        // Kept so the result handler can map each answered permission back to its index in names.
        requestedPermissions = permissions;
        // Below Android 6.0, permissions are granted at install, so the check passes immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result.passPermissons(requestCode);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissons(requestCode);
        } else {
            // Only the missing permissions are requested, and the system answers through the
            // activity's permission-result callback.
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * names run parallel to permissions; next is the request code the settings page is opened
     * with (0: none).
     */
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, String[] names, int[] grantResults, final int next) {
        // If no check has stored a callback, there is no one to report to.
        if (permissionsResult == null) {
            return;
        }
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // The system's arrays hold only the requested, missing permissions, so index i
                // need not match names. For example, with {CAMERA, RECORD_AUDIO} checked and only
                // RECORD_AUDIO missing, i is 0 but its name sits at index 1.
                int j = requestedPermissions != null ? Arrays.asList(requestedPermissions).indexOf(permissions[i]) : i;
                // Falls back to the raw permission string when no name matches.
                refused.add(names != null && j >= 0 && j < names.length ? names[j] : permissions[i]);
            }
        }
        if (refused.isEmpty()) {
            permissionsResult.passPermissons(requestCode);
            return;
        }
        final IPermissionsResult result = permissionsResult;
        // The cancel listener uses the captured result, not the field, so a later check by another
        // caller cannot redirect it.
        new AlertDialog.Builder(activity)
                .setMessage("需要以下权限才能通话：" + TextUtils.join("、", refused))
                .setCancelable(false)
                .setPositiveButton("去设置", (dialog, which) -> {
                    // This button reports neither pass nor forbid. The caller can only learn the
                    // outcome through the activity result for next, and hears nothing when next is
                    // 0.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName()));
                    if (next != 0) {
                        activity.startActivityForResult(intent, next);
                    } else {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> result.forbitPermissons(requestCode))
                .show();
    }
}
