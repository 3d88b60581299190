/*
 * Runs the camera permission flow for BindBackupServerActivity. The flow has the same three steps
 * as the other camera flows, but a grant goes to onCameraPermissionGranted and the system request
 * uses code 1. The activity must pass its permission results to
 * onBindBackupServerPermissionResult. The rationale request keeps only a weak reference, so
 * proceed or cancel on a destroyed activity is a no-op.
 */
package com.example.mvp.view.activity.impl;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BindBackupServerPermissions {
  private static final String[] cameraPermissions = new String[] {"android.permission.CAMERA"};

  static void onBindBackupServerPermissionResult(@NonNull BindBackupServerActivity target,
      int requestCode, int[] grantResults) {
    // Results under any other code belong to other requests of the activity and are ignored here.
    switch (requestCode) {
      case 1:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onCameraPermissionGranted();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
          target.onCameraNeverAskAgain();
        } else {
          target.onCameraPermissionDenied();
        }
        break;
      default:
        break;
    }
  }

  static void requestBindBackupServerPermission(@NonNull BindBackupServerActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
      target.onCameraPermissionGranted();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
      target.showCameraRationale(new BindBackupServerPermissionRequest(target));
    } else {
      // Code 1 must match the case in onBindBackupServerPermissionResult, and proceed reuses it,
      // so the answer always comes back through that branch.
      ActivityCompat.requestPermissions(target, cameraPermissions, 1);
    }
  }

  private static final class BindBackupServerPermissionRequest implements PermissionRequest {
    private final WeakReference<BindBackupServerActivity> weakTarget;

    @Override
    public void proceed() {
      BindBackupServerActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, cameraPermissions, 1);
    }

    @Override
    public void cancel() {
      BindBackupServerActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraPermissionDenied();
    }

    private BindBackupServerPermissionRequest(@NonNull BindBackupServerActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }
  }
}
