/*
 * Obtains camera permission for PrivateCloudActivity using request code 9. requestCameraPermission
 * opens the camera directly when the permission is held. When the system asks for a rationale, it
 * shows one carrying a request object; otherwise it asks the system directly. The answer handler
 * does not tell a permanent refusal apart from a plain one, and calls the same
 * onCameraPermissionDenied that the rationale's cancel uses.
 */
package com.example.mvp.view.activity.impl;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PrivateCloudPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

    static void requestCameraPermission(@NonNull PrivateCloudActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.startCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.showCameraRationale(new PrivateCloudCameraRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 9);
        }
    }

    /**
     * The answer to the request with code 9: granted starts the camera; refused tells the screen (also when the
     * user asked not to be asked again, so no rationale shows any more).
     */
    static void onRequestPermissionsResult(@NonNull PrivateCloudActivity activity, int requestCode, int[] grantResults) {
        // Returning early keeps answers to unrelated requests from starting the camera or
        // reporting a denial.
        if (requestCode != 9) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.startCamera();
        } else {
            activity.onCameraPermissionDenied();
        }
    }

    private static final class PrivateCloudCameraRequest implements PermissionRequest {
        /**
         * Weak so a pending rationale does not hold the activity; once the activity is gone,
         * proceed and cancel do nothing.
         */
        private final WeakReference<PrivateCloudActivity> activityRef;

        private PrivateCloudCameraRequest(@NonNull PrivateCloudActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            PrivateCloudActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Uses the same code 9 as the direct request, so the answer is handled by
            // onRequestPermissionsResult above.
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 9);
        }

        @Override
        public void cancel() {
            PrivateCloudActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCameraPermissionDenied();
        }
    }
}
