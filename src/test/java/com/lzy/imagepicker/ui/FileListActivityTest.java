/*
 * Builds a small tree under the app's cache folder, holding the folder "sub" and the five-byte
 * file a.txt, and points FilePickerManager at it. It then starts FileListActivity, lays out its
 * list so rows exist, ticks the file, presses complete and reads the result the activity set. The
 * storage root is set before the activity is built, which lists that folder.
 */
package com.lzy.imagepicker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ljs.sxt.R;
import com.lzy.imagepicker.FilePickerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The file picker lists the storage root (folders first), and the file ticked in the list comes
 * back with result code 2004, as PrivateCloudActivity reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileListActivityTest {

    @Test
    public void tickedFileComesBackWithResult2004() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick");
        // mkdirs also creates "pick" itself, so a.txt can be written into it below.
        new File(root, "sub").mkdirs();
        File doc = new File(root, "a.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("hello".getBytes("UTF-8"));
        }
        FilePickerManager.getInstance().setStorageRoot(root.getAbsolutePath());

        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        RecyclerView rvFiles = activity.findViewById(R.id.rvFiles);
        // A RecyclerView only creates view holders when it lays out, so without this exact 1080 by
        // 1920 pass the lookup of position 1 would return null.
        rvFiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rvFiles.layout(0, 0, 1080, 1920);
        // Two rows: the folder "sub" and the file a.txt.
        assertEquals(2, rvFiles.getAdapter().getItemCount());
        // Position 0 is the folder "sub"; position 1 the file.
        rvFiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.tvComplete).performClick();

        assertEquals(FileListActivity.RESULT_CODE_FILES, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<String> picked = result.getStringArrayListExtra("extra_result_items");
        // The extra holds exactly one entry, the file's absolute path, so the folder is not in the
        // result.
        assertEquals(Collections.singletonList(doc.getAbsolutePath()), picked);
    }
}
