/*
 * Routes the answers to the phone-state request (code 7) and the storage request (code 8) back to
 * GuideActivity. For each code, a full grant calls the matching request method on the activity
 * again. A refusal with no rationale left is reported as never-ask-again, and any other refusal as
 * a plain denial. Other codes are ignored.
 */
package com.example.mvp.view.activity.impl;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class GuidePermissionHelper {
    private static final String[] PHONE_STATE_PERMISSIONS = {"android.permission.READ_PHONE_STATE"};
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void onPermissionsResult(@NonNull GuideActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7:
                // Counts as granted only if every entry in grantResults is a grant.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.requestPhoneState();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_STATE_PERMISSIONS)) {
                    activity.onPhoneStateNeverAskAgain();
                } else {
                    activity.onPhoneStateDenied();
                }
                break;
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.requestStorage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                    activity.onStorageNeverAskAgain();
                } else {
                    activity.onStorageDenied();
                }
                break;
            default:
                break;
        }
    }
}
