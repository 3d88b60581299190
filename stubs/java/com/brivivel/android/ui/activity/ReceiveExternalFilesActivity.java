package com.brivivel.android.ui.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.norsalor.common.account.AccountStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the file-sync client's upload screen for files shared from other apps (the client is not in
 * the first commit): what an ACTION_SEND (EXTRA_STREAM, or EXTRA_TEXT as a text file) or ACTION_SEND_MULTIPLE
 * (EXTRA_STREAM list) carries is put (WebDAV PUT) into the root folder of the current account, each file under its
 * display name; the screen shows the account, then closes with RESULT_OK once every file is up (RESULT_CANCELED
 * otherwise, with a toast).
 */
public class ReceiveExternalFilesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account account = AccountStore.fromContext(this).getCurrentAccount();
        final TextView text = new TextView(this);
        text.setText(account != null ? account.name : "");
        setContentView(text);
        if (savedInstanceState != null) {
            return;
        }
        final List<Uri> streams = new ArrayList<>();
        Intent intent = getIntent();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                streams.addAll(list);
            }
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            streams.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        final String sharedText = streams.isEmpty() ? intent.getStringExtra(Intent.EXTRA_TEXT) : null;
        if (account == null || (streams.isEmpty() && TextUtils.isEmpty(sharedText))) {
            done(false);
            return;
        }
        text.append("\n" + (streams.isEmpty() ? 1 : streams.size()));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean uploaded = true;
            try {
                OwnCloudClient client = OwnCloudClient.forAccount(this, account);
                if (streams.isEmpty()) {
                    RemoteOperationResult result = client.uploadFile(new ByteArrayInputStream(sharedText.getBytes(StandardCharsets.UTF_8)),
                            "/text_" + System.currentTimeMillis() + ".txt", "text/plain");
                    uploaded = result.isSuccess();
                }
                for (Uri uri : streams) {
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        // Every upload goes to the root folder here, while the client's own upload
                        // screen lets the user choose the folder.
                        uploaded = in != null && client.uploadFile(in, "/" + displayName(uri), getContentResolver().getType(uri)).isSuccess() && uploaded;
                    }
                }
            } catch (Exception e) {
                uploaded = false;
            }
            final boolean success = uploaded;
            runOnUiThread(() -> done(success));
        });
    }

    private void done(boolean success) {
        if (!success) {
            Toast.makeText(this, "upload failed", Toast.LENGTH_SHORT).show();
        }
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /** The name the sharing app gives the file (OpenableColumns), else the last segment of its address. */
    private String displayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        return name.replace('/', '_');
    }
}
