/*
 * Runs the camera permission flow for AccountInfoActivity. requestCameraPermission calls takePhoto
 * at once when the camera is already allowed, hands the activity a rationale request when one
 * should be shown, and otherwise asks the system under request code 0. The activity must forward
 * its permission results to onCameraPermissionResult, so that a grant reaches takePhoto and a
 * refusal reaches the never-ask-again or denied callback. The rationale request holds the activity
 * only weakly, so a proceed or cancel after the activity is gone does nothing.
 */
package com.example.mvp.view.activity.impl;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AccountInfoCameraPermissions {
  private static final String[] cameraPermissions = new String[] {"android.permission.CAMERA"};

  static void onCameraPermissionResult(@NonNull AccountInfoActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case 0:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.takePhoto();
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

  static void requestCameraPermission(@NonNull AccountInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
      target.takePhoto();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
      target.onCameraShowRationale(new AccountInfoPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, cameraPermissions, 0);
    }
  }

  private static final class AccountInfoPermissionRequest implements PermissionRequest {
    private final WeakReference<AccountInfoActivity> weakTarget;

    @Override
    public void proceed() {
      AccountInfoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, cameraPermissions, 0);
    }

    @Override
    public void cancel() {
      AccountInfoActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraPermissionDenied();
    }

    private AccountInfoPermissionRequest(@NonNull AccountInfoActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }
  }
}
