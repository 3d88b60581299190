package com.brivivel.android.ui.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.resources.files.RemoteFile;
import com.norsalor.common.account.AccountStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the file-sync client's file browser screen (the client is not in the first commit): the
 * files in the root folder of the account the chat app switched to before opening it (WebDAV PROPFIND on the
 * file-sync server), each shown as "name (size)". A tap downloads the file into the cache and opens it with the
 * app that views its type; a long press deletes it on the server.
 */
public class FileDisplayActivity extends Activity {
    private final List<RemoteFile> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView status;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountStore.fromContext(this).getCurrentAccount();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(account != null ? account.name : "");
        layout.addView(title);
        status = new TextView(this);
        layout.addView(status);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(files.get(position)));
        // Here a long press deletes the file on the server at once, with no confirmation, whereas
        // in the client's real browser a long press selects files.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            remove(files.get(position));
            return true;
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private interface Call {
        RemoteOperationResult run(OwnCloudClient client);
    }

    /** Runs the call off the main thread with the account's client, then the answer on the main thread. */
    private void call(final Call call, final ResultHandler handler) {
        if (account == null) {
            status.setText("no account");
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            RemoteOperationResult result;
            try {
                result = call.run(OwnCloudClient.forAccount(this, account));
            } catch (Exception e) {
                result = new RemoteOperationResult(e);
            }
            final RemoteOperationResult done = result;
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    status.setText(done.isSuccess() ? "" : "failed: " + done.getCode() + " " + done.getHttpCode());
                    if (done.isSuccess()) {
                        handler.onSuccess(done);
                    }
                }
            });
        });
    }

    private interface ResultHandler {
        void onSuccess(RemoteOperationResult result);
    }

    private void load() {
        call(client -> client.readFolder("/"), result -> {
            files.clear();
            adapter.clear();
            for (Object item : result.getData()) {
                RemoteFile file = (RemoteFile) item;
                files.add(file);
                adapter.add(file.getName() + (file.isFolder() ? "/" : " (" + Formatter.formatFileSize(this, file.getLength()) + ")"));
            }
            adapter.notifyDataSetChanged();
        });
    }

    private void open(final RemoteFile file) {
        // This stub never enters folders, so only the account's root is ever listed, whereas the
        // client's real browser opens a tapped folder and lists what it holds.
        if (file.isFolder()) {
            return;
        }
        final File target = new File(new File(getCacheDir(), "cloud"), file.getName());
        target.getParentFile().mkdirs();
        call(client -> client.downloadFile(file.getRemotePath(), target), result -> {
            String type = file.getMimeType();
            if (type == null || type.isEmpty()) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(target).toString());
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", target);
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(view);
            } catch (ActivityNotFoundException e) {
                status.setText("no app opens " + file.getName());
            }
        });
    }

    private void remove(final RemoteFile file) {
        call(client -> client.removeFile(file.getRemotePath()), result -> load());
    }
}
