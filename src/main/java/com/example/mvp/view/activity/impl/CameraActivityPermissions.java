/*
 * Runs the microphone permission flow for CameraActivity. requestRecordAudioPermission calls
 * onRecordAudioPermissionGranted when recording is already allowed, passes a rationale request to
 * showRecordAudioRationale when Android asks for an explanation, and otherwise requests
 * RECORD_AUDIO under code 2. The activity must forward results to
 * onCameraActivityPermissionResult, which maps them to granted, never-ask-again or denied.
 */
package com.example.mvp.view.activity.impl;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraActivityPermissions {
    private static final String[] recordAudioPermissions = new String[]{"android.permission.RECORD_AUDIO"};

    static void onCameraActivityPermissionResult(@NonNull CameraActivity cameraActivity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one used by requestRecordAudioPermission and by proceed, so only
            // answers to this flow are handled here.
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    cameraActivity.onRecordAudioPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(cameraActivity, recordAudioPermissions)) {
                    cameraActivity.onRecordAudioNeverAskAgain();
                } else {
                    cameraActivity.onRecordAudioPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    static void requestRecordAudioPermission(@NonNull CameraActivity cameraActivity) {
        if (PermissionUtils.hasSelfPermissions(cameraActivity, recordAudioPermissions)) {
            cameraActivity.onRecordAudioPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(cameraActivity, recordAudioPermissions)) {
            cameraActivity.showRecordAudioRationale(new CameraActivityPermissionRequest(cameraActivity));
        } else {
            ActivityCompat.requestPermissions(cameraActivity, recordAudioPermissions, 2);
        }
    }

    private static final class CameraActivityPermissionRequest implements PermissionRequest {
        /**
         * Weak so that a rationale dialog left open does not keep a finished activity from being
         * collected; proceed and cancel then do nothing.
         */
        private final WeakReference<CameraActivity> weakTarget;

        @Override
        public void proceed() {
            CameraActivity cameraActivity = this.weakTarget.get();
            if (cameraActivity != null) {
                ActivityCompat.requestPermissions(cameraActivity, CameraActivityPermissions.recordAudioPermissions, 2);
            }
        }

        @Override
        public void cancel() {
            CameraActivity cameraActivity = this.weakTarget.get();
            if (cameraActivity != null) {
                cameraActivity.onRecordAudioPermissionDenied();
            }
        }

        private CameraActivityPermissionRequest(@NonNull CameraActivity cameraActivity) {
            this.weakTarget = new WeakReference<>(cameraActivity);
        }
    }
}
