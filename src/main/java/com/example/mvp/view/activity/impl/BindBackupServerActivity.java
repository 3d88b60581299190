package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;

import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import permissions.dispatcher.PermissionRequest;

/**
 * Binds a backup server to the main server "serverId" (MainServerFragment, RecentlySessionFragment
 * open it): it asks for the camera (BindBackupServerPermissions) that scanning the backup server's
 * code needs, then hands over to the binding flow (ChooseWayToLoginRegisterActivity, intentionType
 * 1 = binding a server: scan, picture or text code).
 */
public class BindBackupServerActivity extends MvpNothingActivity {

    private String serverId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_backup_server;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller gives no serverId; passed on unchanged.
        serverId = getIntent().getStringExtra("serverId");
        // Only on first creation, so re-creation while the system prompt shows does not ask a
        // second time.
        if (savedInstanceState == null) {
            BindBackupServerPermissions.requestBindBackupServerPermission(this);
        }
    }

    void onCameraPermissionGranted() {
        Intent intent = new Intent(this, ChooseWayToLoginRegisterActivity.class);
        intent.putExtra("intentionType", 1);
        intent.putExtra("serverId", serverId);
        startActivity(intent);
        // Finished so going back from the binding flow skips this empty screen.
        finish();
    }

    void onCameraPermissionDenied() {
        showMessageDialogWithRes(R.string.permission_hint, R.string.camera_permission_denied);
    }

    void onCameraNeverAskAgain() {
        showMessageDialogWithRes(R.string.permission_hint, R.string.not_camera__permission_low_m);
    }

    void showCameraRationale(PermissionRequest request) {
        // Goes straight on to the system prompt without explaining first.
        request.proceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward BindBackupServerPermissions never sees the answer.
        BindBackupServerPermissions.onBindBackupServerPermissionResult(this, requestCode, grantResults);
    }
}
