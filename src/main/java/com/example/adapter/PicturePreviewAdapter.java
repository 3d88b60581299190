/*
 * Shows a ViewPager page per chat message, each holding a zoomable image loaded from a local file.
 * When no file exists, the page shows a placeholder, and the MessageView may be asked to show the
 * message's title. pageViews runs parallel to chats and holds the image view of each live page,
 * with null for pages that are destroyed or not yet built. getItemPosition returns POSITION_NONE
 * whenever there are pages, so notifyDataSetChanged rebuilds every page. Taps on an image are
 * forwarded to the click listener given at construction.
 */
package com.example.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.view.ImageView.ZoomImageView;
import com.ljs.sxt.R;

import app.chat.view.MessageView;
import app.util.ServerChecks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicturePreviewAdapter extends PagerAdapter implements ZoomImageView.OnZoomImageViewClickListener {

    /**
     * Stays null until setChats is called, and getCount reports 0 until then.
     */
    private List<Chat> chats;
    private List<View> pageViews = new ArrayList<>();
    private View.OnClickListener clickListener;
    private MessageView fileDownloader;
    private int screenWidth;

    public PicturePreviewAdapter(MessageView fileDownloader, View.OnClickListener clickListener) {
        this.fileDownloader = fileDownloader;
        this.clickListener = clickListener;
    }

    public Chat getChat(int position) {
        if (chats != null && position >= 0 && position < chats.size()) {
            return chats.get(position);
        }
        return null;
    }

    /**
     * Returns the zoomable image view, not the page root that instantiateItem returns. It returns
     * null for an index out of range or a page that is not currently built.
     */
    public View getPageView(int position) {
        if (pageViews != null && position >= 0 && position < pageViews.size()) {
            return pageViews.get(position);
        }
        return null;
    }

    /**
     * Matches by package ID only. An empty ID on c yields -1, and a null c throws. Because equals
     * is called on each list element's ID, a null ID there throws.
     */
    public int indexOfChat(Chat c) {
        if (chats == null) {
            return -1;
        }
        if (!TextUtils.isEmpty(c.getPackageID())) {
            for (int i = 0; i < chats.size(); i++) {
                if (chats.get(i).getPackageID().equals(c.getPackageID())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * An index past the end is ignored. The page is not redrawn until the pager reloads it.
     */
    public void setChat(int position, Chat chat) {
        if (chats != null && chats.size() > position) {
            chats.set(position, chat);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The slot is cleared so that getPageView stops returning a view that has left the
        // container.
        if (position < pageViews.size()) {
            pageViews.set(position, null);
        }
    }

    /**
     * The list must be non-null. pageViews is rebuilt with one null slot per chat so its indexes
     * match. Nothing here notifies the pager, so the caller must do that.
     */
    public void setChats(List<Chat> chats) {
        this.chats = chats;
        this.pageViews = new ArrayList<>();
        for (int i = 0; i < chats.size(); i++) {
            this.pageViews.add(null);
        }
    }

    @Override
    public int getCount() {
        return chats == null ? 0 : chats.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as stale, so notifyDataSetChanged destroys and
        // re-instantiates all of them.
        if (getCount() > 0) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The width is read once and cached. The container's context must be an Activity, or the
        // cast throws.
        if (screenWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) container.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics); //获取屏幕的宽高
            screenWidth = metrics.widthPixels;
        }
        View childView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_picture_preview, container, false);
        SubsamplingScaleImageView photoView = childView.findViewById(R.id.photoView);
        photoView.setOnClickListener(this);
        Chat chat = chats.get(position);
        File f = null;
        // Only messages with direction 1, or status 213 or 209, try a local file; every other
        // message gets the placeholder.
        if (chat.getDirection() == 1 || chat.getMessageStatus() == 213 || chat.getMessageStatus() == 209) {
            // For direction 0 with status 213, the thumbnail path is used. On a proxy address, it
            // falls back to the full file path when the thumbnail path is empty. All other cases
            // load the full file path.
            if (chat.getDirection() == 0 && chat.getMessageStatus() == 213) {
                if (ServerChecks.isProxyAddress(chat.getServerUrl(), chat.getPort())) {
                    String localPath;
                    if (TextUtils.isEmpty(chats.get(position).getThumbnailPath())) {
                        localPath = chats.get(position).getFileLocalPath();
                    } else {
                        localPath = chats.get(position).getThumbnailPath();
                    }
                    if (!TextUtils.isEmpty(localPath)) {
                        f = new File(localPath);
                    }
                } else {
                    f = new File(chats.get(position).getThumbnailPath());
                }
            } else {
                f = new File(chats.get(position).getFileLocalPath());
            }
            // A null file or a path that does not exist on disk leads to the placeholder branch
            // below.
            if (f != null && f.exists()) {
                OfflineFileMessageContent content = OfflineFileMessageContent.parseByString(chat.getContent());
                if (content != null && content.getWidth() > screenWidth) {
                    int width = content.getWidth();
                    int height = content.getHeight();
                    photoView.setImage(ImageSource.uri(Uri.fromFile(f)));
                } else {
                    photoView.setImage(ImageSource.uri(Uri.fromFile(f)));
                }
            } else {
                photoView.setImage(ImageSource.resource(R.drawable.pic_unload));
                // Status 213 shows the placeholder without calling the MessageView.
                if (chat.getMessageStatus() != 213) {
                    fileDownloader.showTitle(chat.getPackageID());
                }
            }
        } else {
            photoView.setImage(ImageSource.resource(R.drawable.pic_unload));
        }
        container.addView(childView);
        // A position past the end of pageViews is appended; otherwise the slot for this position
        // is overwritten.
        if (position >= pageViews.size()) {
            pageViews.add(photoView);
        } else {
            pageViews.set(position, photoView);
        }
        return childView;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
