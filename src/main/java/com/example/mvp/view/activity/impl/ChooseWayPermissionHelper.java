/*
 * Decides how to obtain camera permission for ChooseWayToLoginRegisterActivity and routes the
 * outcome back to it. requestCameraPermission starts the QR scan at once if the permission is
 * already held. If the system says to explain first, it hands the screen a rationale request;
 * otherwise it asks the system directly with request code 6. onCameraPermissionResult handles the
 * answer for code 6, and the rationale request's proceed and cancel lead into that same request or
 * into the denial call.
 */
package com.example.mvp.view.activity.impl;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ChooseWayPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

    static void requestCameraPermission(@NonNull ChooseWayToLoginRegisterActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.startQrScanWithPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.onShowCameraRationale(new ChooseWayCameraRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 6);
        }
    }

    static void onCameraPermissionResult(@NonNull ChooseWayToLoginRegisterActivity activity,
                                         int requestCode, int[] grantResults) {
        // Answers carrying any other request code are ignored here.
        if (requestCode == 6) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.startQrScanWithPermission();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                activity.onNeverAskAgainCameraPermission();
            } else {
                activity.onCameraPermissionDenied();
            }
        }
    }

    private static final class ChooseWayCameraRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale that stays open does not keep the activity alive; if the
         * activity has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<ChooseWayToLoginRegisterActivity> activityRef;

        private ChooseWayCameraRequest(@NonNull ChooseWayToLoginRegisterActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            ChooseWayToLoginRegisterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 6);
        }

        @Override
        public void cancel() {
            ChooseWayToLoginRegisterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCameraPermissionDenied();
        }
    }
}
