/*
 * Resolves a root folder once in onCreate, then sends every navigation through open, which refills
 * the shared files list and rebuilds the path bar from the shown folder up to the root. Folder
 * rows and path entries call open, file rows toggle the adapter's selection, and Back climbs one
 * level until the root is reached. The done button copies the adapter's selected paths into the
 * result.
 */
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ljs.sxt.R;
import com.lzy.imagepicker.FilePickerManager;
import com.lzy.imagepicker.adapter.FileListAdapter;
import com.lzy.imagepicker.adapter.FilePathAdapter;
import com.lzy.imagepicker.bean.PathItem;
import com.lzy.imagepicker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The file picker: walks the folders from FilePickerManager's storage root (the device's
 * storage when none is set), with the path from the root above the list; files are ticked,
 * and "done" answers with result code 2004 and the ticked paths in extra_result_items.
 */
public class FileListActivity extends AppCompatActivity {
    public static final int RESULT_CODE_FILES = 2004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /**
     * Refilled in place by open and handed to the adapter, so the list and the adapter see the
     * same entries.
     */
    private final List<File> files = new ArrayList<>();
    private final List<PathItem> paths = new ArrayList<>();
    private FileListAdapter fileAdapter;
    private FilePathAdapter pathAdapter;
    /**
     * Upper bound for both the path bar and Back; current is the folder shown now.
     */
    private File root;
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        String storageRoot = FilePickerManager.getInstance().getStorageRoot();
        root = TextUtils.isEmpty(storageRoot) ? Environment.getExternalStorageDirectory() : new File(storageRoot);

        ListView lvPath = findViewById(R.id.lvPath);
        pathAdapter = new FilePathAdapter(paths);
        lvPath.setAdapter(pathAdapter);
        lvPath.setOnItemClickListener((parent, view, position, id) -> open(new File(paths.get(position).getPath())));

        RecyclerView rvFiles = findViewById(R.id.rvFiles);
        rvFiles.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new FileListAdapter(this, files, this, null, false, FilePickerManager.getInstance().getMaxSize(), false);
        fileAdapter.setOnItemClickListener(position -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                open(file);
            } else if (fileAdapter.getSelectedPaths().contains(file.getAbsolutePath())) {
                fileAdapter.removeSelected(file.getAbsolutePath());
            } else {
                fileAdapter.addSelected(file.getAbsolutePath());
            }
        });
        rvFiles.setAdapter(fileAdapter);

        TextView tvComplete = findViewById(R.id.tvComplete);
        tvComplete.setOnClickListener(v -> {
            Intent data = new Intent();
            // Copied into a new ArrayList because putStringArrayListExtra takes an ArrayList.
            data.putStringArrayListExtra(EXTRA_RESULT_ITEMS, new ArrayList<>(fileAdapter.getSelectedPaths()));
            setResult(RESULT_CODE_FILES, data);
            finish();
        });
        // The first listing runs only after both adapters exist, since open writes to them.
        open(root);
    }

    /** Shows a folder's entries, folders first, each group by name. */
    private void open(File dir) {
        current = dir;
        // With isGreater false, getFileList keeps only files shorter than the size limit; a limit
        // of 0 keeps every file that is not hidden.
        List<File> list = FileUtils.getFileList(dir.getAbsolutePath(), null, false, FilePickerManager.getInstance().getMaxSize(), false);
        files.clear();
        // getFileList gives null for a missing or unreadable folder; the list then shows empty
        // instead of failing.
        if (list != null) {
            files.addAll(list);
        }
        // Folders sort before files, and names compare ignoring case inside each group, e.g.
        // music, Docs and a.txt come out as Docs, music, a.txt.
        Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        fileAdapter.setFiles(files);
        paths.clear();
        // Walks the parents of the shown folder, inserting each at the front so the bar reads root
        // first; the walk stops at the root, or at the top of the file system if dir lies outside
        // it. E.g. root /sdcard and dir /sdcard/Download/x give sdcard, Download, x.
        for (File f = dir; f != null; f = f.getParentFile()) {
            paths.add(0, new PathItem(f.equals(root) ? root.getName() : f.getName(), f.getAbsolutePath()));
            if (f.equals(root)) {
                break;
            }
        }
        pathAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back climbs only while the shown folder is below the root and has a parent; otherwise
        // the activity closes as usual.
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
