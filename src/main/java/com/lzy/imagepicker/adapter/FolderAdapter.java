/*
 * ListView adapter for the folder chooser. Each row shows an ImageFolder's name, its image count
 * and its cover image, loaded through PickerManager's image loader at a square size. A single
 * selectedPosition gets the check mark and starts at 0, the first folder. A null or empty input in
 * the constructor gives a fresh empty list. In setFolders, a null or empty input empties the list
 * the adapter already holds, in place.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ljs.sxt.R;
import com.lzy.imagepicker.PickerManager;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private PickerManager imagePicker;
    private Activity activity;
    private List<ImageFolder> folders;
    private int imageSize;
    private int selectedPosition = 0;
    private LayoutInflater inflater;
    public FolderAdapter(Activity activity, List<ImageFolder> folders) {
        this.activity = activity;
        if (folders!=null && folders.size()>0) this.folders = folders;
        else this.folders = new ArrayList<>();
        imagePicker = PickerManager.getInstance();
        // Item width from ScreenUtils, used as both width and height of the cover request.
        imageSize = ScreenUtils.getImageItemWidth(this.activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setFolders(List<ImageFolder> folders) {
        if (folders!=null && folders.size()>0) this.folders = folders;
        else this.folders.clear();
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Selecting the row that is already selected skips the redraw.
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public ImageFolder getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        FolderViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_folder_list_item, viewGroup, false);
            holder = new FolderViewHolder(convertView);

        } else {
            // The holder was stored in the tag by FolderViewHolder's constructor when the row was
            // first inflated.
            holder = (FolderViewHolder) convertView.getTag();
        }
        ImageFolder folder = getItem(position);
        holder.name.setText(folder.name);
        holder.count.setText(activity.getString(R.string.ip_folder_image_count, folder.images.size()));
        // The folder must have a cover with a path; its image is requested at the square
        // imageSize.
        imagePicker.getImageLoader().displayImage(activity, folder.cover.path, holder.cover,imageSize,imageSize);

        if (this.selectedPosition == position) {
            holder.check.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so row content doesn't
            // shift between rows.
            holder.check.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView check;

        public FolderViewHolder(View view) {
            cover = view.findViewById(R.id.iv_cover);
            name = view.findViewById(R.id.tv_folder_name);
            count = view.findViewById(R.id.tv_image_count);
            check = view.findViewById(R.id.iv_folder_check);
            // Tagging the row with its holder lets getView skip the findViewById calls on recycled
            // rows.
            view.setTag(this);
        }

    }

}
