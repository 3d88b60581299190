/*
 * Starts the system camera for a photo or a video, with a new file of the app as its target, and
 * turns the camera's answer into a result for the caller before closing. capture picks the target
 * and stores it in output. output survives a recreation of the activity through the instance
 * state. onActivityResult reads output, and when the camera left it empty, saveReturned tries to
 * fill it from the returned intent. A video first passes through CameraActivityPermissions, and
 * its capture starts only from onRecordAudioPermissionGranted.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import app.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import permissions.dispatcher.PermissionRequest;

/**
 * Takes a photo or records a video for its caller (PrivateCloudActivity request 162, ChatActivity) through the
 * system camera, which writes the full picture or the video into a file of this app (EXTRA_OUTPUT), and answers
 * RESULT_OK with extras "type" = 1 (photo) or 2 (video) and "filePath", or "error" when nothing could be saved;
 * RESULT_CANCELED when the camera was left. The microphone permission (CameraActivityPermissions) is asked before a
 * video, as it records sound.
 */
public class CameraActivity extends MvpNothingActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult accepts only these two, and the
     * result's type extra is 1 for REQUEST_PHOTO and 2 otherwise.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 3;
    /**
     * Bundle key for output's absolute path, so the target survives when the activity is destroyed
     * and recreated while the camera is in front.
     */
    private static final String STATE_OUTPUT = "output";

    /** The file the camera writes into. */
    private File output;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the target chosen before a recreation. Without it, onActivityResult would find
        // output null and answer RESULT_CANCELED even though the camera saved a file.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_OUTPUT) != null) {
            output = new File(savedInstanceState.getString(STATE_OUTPUT));
        }
        findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_PHOTO);
            }
        });
        findViewById(R.id.btnRecordVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A video waits for the microphone permission; the capture itself starts in
                // onRecordAudioPermissionGranted.
                CameraActivityPermissions.requestRecordAudioPermission(CameraActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (output != null) {
            outState.putString(STATE_OUTPUT, output.getAbsolutePath());
        }
    }

    private void capture(String action, String extension, int requestCode) {
        // The folder is "camera" under the app's external files directory, or under internal
        // storage when getExternalFilesDir returns null (external storage unavailable).
        File dir = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "camera");
        dir.mkdirs();
        // A timestamped name keeps captures apart, e.g. camera_<millis>.jpg. output is set before
        // the camera starts so that onActivityResult knows where to look.
        output = new File(dir, "camera_" + System.currentTimeMillis() + extension);
        // The camera app writes through this URI, so the intent grants it both read and write
        // access below.
        Uri uri = FileUtils.getFileUri(this, output);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            Intent result = new Intent();
            result.putExtra("type", requestCode == REQUEST_PHOTO ? 1 : 2);
            result.putExtra("error", e.getMessage());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    void onRecordAudioPermissionGranted() {
        capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_VIDEO);
    }

    /** Without the microphone no video is recorded; a photo can still be taken. */
    void onRecordAudioPermissionDenied() {
        showToastWithRes(R.string.permission_denied_hint);
    }

    void onRecordAudioNeverAskAgain() {
        showToastWithRes(R.string.permission_denied_hint);
    }

    void showRecordAudioRationale(PermissionRequest request) {
        // The rationale step is skipped and the permission request goes on at once.
        request.proceed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a camera left without a result, or a lost target ends as
        // RESULT_CANCELED with no extras.
        if ((requestCode != REQUEST_PHOTO && requestCode != REQUEST_VIDEO) || resultCode != RESULT_OK || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("type", requestCode == REQUEST_PHOTO ? 1 : 2);
        try {
            if (!output.exists() || output.length() == 0) {
                // a camera that left EXTRA_OUTPUT alone: a video's address or a photo's thumbnail
                saveReturned(data, requestCode == REQUEST_PHOTO);
            }
            // Checked again after saveReturned. The path is reported only when a non-empty file
            // now exists, otherwise an error text; either way the code is RESULT_OK.
            if (output.exists() && output.length() > 0) {
                result.putExtra("filePath", output.getAbsolutePath());
            } else {
                result.putExtra("error", getString(R.string.not_found_the_file));
            }
        } catch (IOException | RuntimeException e) {
            // String.valueOf turns a null message into the text "null", so the error extra is
            // always present.
            result.putExtra("error", String.valueOf(e.getMessage()));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * For a video, copies the stream behind the returned data URI into output. For a photo, writes
     * the Bitmap found under "data" in the extras as a JPEG at quality 100. With no intent, or
     * when neither case matches, output is left alone and the caller reports the file as missing.
     */
    private void saveReturned(Intent data, boolean photo) throws IOException {
        if (data == null) {
            return;
        }
        if (!photo && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[8192];
                int n;
                while (in != null && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } else if (photo && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            try (FileOutputStream out = new FileOutputStream(output)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results on to CameraActivityPermissions with this activity.
        CameraActivityPermissions.onCameraActivityPermissionResult(this, requestCode, grantResults);
    }
}
