package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import permissions.dispatcher.PermissionRequest;

/**
 * Takes a photo for its caller (PrivateCloudActivity, request 162) through the system camera and
 * answers RESULT_OK with extras "type" = 1 and "filePath", or "error" when the photo could not be
 * saved. The microphone permission (CameraActivityPermissions) is asked first, as the capture
 * may record sound.
 */
public class CameraActivity extends MvpNothingActivity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            CameraActivityPermissions.requestRecordAudioPermission(this);
        }
    }

    void onRecordAudioPermissionGranted() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    void onRecordAudioPermissionDenied() {
        finish();
    }

    void onRecordAudioNeverAskAgain() {
        finish();
    }

    void showRecordAudioRationale(PermissionRequest request) {
        request.proceed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("type", 1);
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            result.putExtra("filePath", file.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            result.putExtra("error", e.getMessage());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraActivityPermissions.onCameraActivityPermissionResult(this, requestCode, grantResults);
    }
}
