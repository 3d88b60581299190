/*
 * ViewPager adapter for full-screen preview of MediaData items. Each page inflates a PhotoView and
 * loads the item's display path at screen size. A VideoItem also shows a video flag whose click
 * hands the item to OnPreviewListener. Photo taps go to the same listener. Because getItemPosition
 * returns POSITION_NONE, every notifyDataSetChanged rebuilds all live pages from the current list.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ljs.sxt.R;
import com.lzy.imagepicker.PickerManager;
import com.lzy.imagepicker.bean.MediaData;
import com.lzy.imagepicker.bean.VideoItem;
import com.lzy.imagepicker.util.ScreenUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewPagerAdapter extends PagerAdapter {

    private PickerManager imagePicker;
    private ArrayList<MediaData> items = new ArrayList<>();
    private Activity activity;
    /**
     * Screen size read once in the constructor and passed to the loader as the preview target
     * size.
     */
    private int screenWidth, screenHeight;
    public OnPreviewListener listener;

    public PreviewPagerAdapter(Activity activity, ArrayList<MediaData> items) {
        this.activity = activity;
        this.items = items;
        DisplayMetrics dm = ScreenUtils.getScreenMetrics(activity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        imagePicker = PickerManager.getInstance();
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the pager to see it.
     */
    public void setItems(ArrayList<MediaData> items) {
        this.items = items;
    }

    public void setOnPreviewListener(OnPreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is enough to
        // match them.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every existing page as stale, so the pager destroys and re-creates pages after
        // each data change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, since that view is also the key object.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.media_picker_preview_layout, container, false);
        final MediaData media = items.get(position);
        ImageView videoFlag = itemView.findViewById(R.id.acivVideoFlag);
        if (media instanceof VideoItem) {
            videoFlag.setVisibility(View.VISIBLE);
            videoFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after a page was built still
                    // receives that page's clicks.
                    if (listener != null) {
                        listener.onVideoClick(media);
                    }
                }
            });
        } else {
            videoFlag.setVisibility(View.GONE);
        }
        PhotoView photoView = itemView.findViewById(R.id.photoView);
        // Loads the thumbnail when there is one, otherwise the file itself.
        imagePicker.getImageLoader().displayImagePreview(activity,media.getDisplayPath(),photoView,screenWidth,screenHeight);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (listener != null) listener.onPhotoTap(view, x, y);
            }
        });
        // The page has to be added to the container before it is returned, or the pager has
        // nothing to show.
        container.addView(itemView);
        return itemView;
    }

    public interface OnPreviewListener {
        void onVideoClick(MediaData item);

        void onPhotoTap(View view, float x, float y);
    }
}
