/*
 * Queries the media store once in onCreate, builds a folder list whose first entry holds every
 * picture, and shows the first folder. The grid reads the shared shown list, which showFolder
 * refills from the chosen folder, while selected persists across folder switches and is what the
 * done button returns. toggle enforces the manager's selection limit, and updateComplete keeps the
 * done button's text and enabled state in step with the selection.
 */
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ljs.sxt.R;
import com.lzy.imagepicker.PickerManager;
import com.lzy.imagepicker.adapter.FolderAdapter;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.MediaData;
import com.lzy.imagepicker.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picture picker: the device's pictures in a grid, newest first, narrowed to one folder
 * through the folder list. Up to PickerManager's limit can be picked; "done" answers with
 * result code 1004 and the picked items (MediaData) in extra_result_items.
 */
public class ImageGridActivity extends AppCompatActivity {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_PIC_ORIGINAL = "extra_pic_original";

    /**
     * Pictures of the folder shown now; the grid adapter reads this list directly.
     */
    private final ArrayList<MediaData> shown = new ArrayList<>();
    /**
     * Picks in tap order, kept across folder switches; contains and remove use equals, so
     * MediaData's equality decides what counts as the same picture.
     */
    private final ArrayList<MediaData> selected = new ArrayList<>();
    private List<ImageFolder> folders;
    private FolderAdapter folderAdapter;
    private GridAdapter gridAdapter;
    private ListView lvFolders;
    private TextView tvDir;
    private TextView tvComplete;
    /**
     * Cell side in pixels, computed once from the screen width and used both for the cell layout
     * and as the load size.
     */
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        itemSize = ScreenUtils.getImageItemWidth(this);
        GridView gridView = findViewById(R.id.gridView);
        lvFolders = findViewById(R.id.lvFolders);
        tvDir = findViewById(R.id.tvDir);
        tvComplete = findViewById(R.id.tvComplete);

        folders = loadFolders();
        folderAdapter = new FolderAdapter(this, folders);
        lvFolders.setAdapter(folderAdapter);
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        // Entry 0 is the all-pictures folder whenever any picture exists; with none the folder
        // list is empty and the grid stays empty.
        showFolder(0);

        // The title toggles the folder list's visibility; choosing a folder hides the list again.
        tvDir.setOnClickListener(v -> lvFolders.setVisibility(lvFolders.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        lvFolders.setOnItemClickListener((parent, view, position, id) -> {
            showFolder(position);
            lvFolders.setVisibility(View.GONE);
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> toggle(shown.get(position)));
        tvComplete.setOnClickListener(v -> {
            Intent data = new Intent();
            // The selected list itself goes into the intent as a Serializable extra;
            // extra_pic_original is always false.
            data.putExtra(EXTRA_RESULT_ITEMS, selected);
            data.putExtra(EXTRA_PIC_ORIGINAL, false);
            setResult(RESULT_CODE_ITEMS, data);
            finish();
        });
        // Called once here so the button starts disabled with a count of zero.
        updateComplete();
    }

    private void showFolder(int position) {
        shown.clear();
        // Guards an empty folder list; the grid is still notified so it redraws empty.
        if (position < folders.size()) {
            folderAdapter.setSelectedPosition(position);
            shown.addAll(folders.get(position).images);
            tvDir.setText(folders.get(position).name);
        }
        gridAdapter.notifyDataSetChanged();
    }

    private void toggle(MediaData item) {
        int limit = PickerManager.getInstance().getSelectLimit();
        // An item already picked is removed even at the limit, but a new one is refused once
        // selected.size reaches the limit, e.g. with the default 9 the tenth tap only shows the
        // toast and changes nothing.
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() >= limit) {
            Toast.makeText(this, getString(R.string.ip_select_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(item);
        }
        gridAdapter.notifyDataSetChanged();
        updateComplete();
    }

    private void updateComplete() {
        // Done is usable only with at least one pick; the text is filled with the pick count and
        // the limit, e.g. 3 and 9.
        tvComplete.setEnabled(!selected.isEmpty());
        tvComplete.setText(getString(R.string.ip_complete, selected.size(), PickerManager.getInstance().getSelectLimit()));
    }

    /** All pictures first, then one folder per directory that holds pictures. */
    private List<ImageFolder> loadFolders() {
        ArrayList<MediaData> all = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATE_MODIFIED};
        // Query with no selection or sort order; try-with-resources closes the cursor, and a null
        // cursor yields no pictures.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                MediaData item = new MediaData();
                // Column indexes follow the projection order: 0 path, 1 name, 2 size, 3 width, 4
                // height, 5 date modified.
                item.path = cursor.getString(0);
                // Rows without a path, or whose file no longer exists, are skipped, so every kept
                // item has a real parent folder.
                if (item.path == null || !new File(item.path).exists()) {
                    continue;
                }
                item.fileName = cursor.getString(1);
                item.fileSize = cursor.getLong(2);
                item.width = cursor.getInt(3);
                item.height = cursor.getInt(4);
                item.dateModified = cursor.getLong(5);
                item.folderName = new File(item.path).getParentFile().getName();
                all.add(item);
            }
        }
        // Sorting by MediaData's natural order before grouping makes each folder keep that order
        // and makes its first item its cover.
        Collections.sort(all);
        // LinkedHashMap keeps folders in the order their first picture appears in the sorted list.
        Map<String, ImageFolder> byDir = new LinkedHashMap<>();
        for (MediaData item : all) {
            // Grouping is by full parent path, so two directories with the same name stay separate
            // folders that share a display name.
            String dir = new File(item.path).getParent();
            ImageFolder folder = byDir.get(dir);
            if (folder == null) {
                folder = new ImageFolder();
                folder.name = item.folderName;
                folder.path = dir;
                folder.cover = item;
                folder.images = new ArrayList<>();
                byDir.put(dir, folder);
            }
            folder.images.add(item);
        }
        List<ImageFolder> result = new ArrayList<>();
        ImageFolder allFolder = new ImageFolder();
        allFolder.name = getString(R.string.ip_all_images);
        allFolder.path = "/";
        allFolder.images = all;
        // The all-pictures entry is added only when a picture exists; with none the result list is
        // empty.
        allFolder.cover = all.isEmpty() ? null : all.get(0);
        if (allFolder.cover != null) {
            result.add(allFolder);
        }
        result.addAll(byDir.values());
        return result;
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public MediaData getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled ImageView; only a new view gets the square layout and crop
            // scaling.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageGridActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            MediaData item = getItem(position);
            PickerManager.getInstance().getImageLoader().displayImage(ImageGridActivity.this, item.getDisplayPath(), imageView, itemSize, itemSize);
            // Half opacity marks a pick; toggle notifies the adapter so this is recomputed for
            // every visible cell.
            imageView.setAlpha(selected.contains(item) ? 0.5f : 1f);
            return imageView;
        }
    }
}
