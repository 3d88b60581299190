/*
 * RecyclerView adapter that lists File entries for a file browser. A directory shows a folder icon
 * and the count of children returned by FileUtils.getFileList, which gets this adapter's filter,
 * flags and size limit. A plain file shows its size and a check mark when its absolute path is
 * among selectedPaths. Selection changes go through addSelected, removeSelected and clearSelected,
 * and each redraws the whole list. Row clicks report the adapter position to OnItemClickListener.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ljs.sxt.R;
import com.lzy.imagepicker.FilePickerManager;
import com.lzy.imagepicker.util.FileTypeUtils;
import com.lzy.imagepicker.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    private Activity activity;
    private List<File> files;
    private Context context;
    private ArrayList<String> selectedPaths;
    /**
     * The filter, both flags and sizeLimit are passed unchanged to FileUtils.getFileList, only to
     * count a directory's children.
     */
    private FileFilter fileFilter ;
    private boolean flagOne;
    private long sizeLimit;
    private boolean flagTwo;
    /**
     * Each ViewHolder captures this listener when it is created, so the listener has to be set
     * before rows are first built.
     */
    public OnItemClickListener onItemClickListener;


    public FileListAdapter(Activity activity, List<File> files, Context context, FileFilter fileFilter, boolean flagOne, long sizeLimit, boolean flagTwo) {
        this.activity = activity;
        this.files = files;
        this.context = context;
        this.fileFilter = fileFilter;
        this.flagOne = flagOne;
        this.sizeLimit = sizeLimit;
        this.flagTwo = flagTwo;
        selectedPaths = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return files == null ? 0 : files.size();
    }

    @Override
    public FileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflated with no parent, so the item root's layout_ attributes are not turned into
        // LayoutParams here.
        View view = View.inflate(context, R.layout.adapter_file_list_item, null);
        return new ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file = files.get(position);
        bindIcon(file, holder.icon);
        String name = file.getName();
        holder.name.setText(name);
        if (file.isFile()) {
            holder.description.setText(context.getString(R.string.lfile_FileSize) + " " + FileUtils.formatFileSize(file.length()));
            // Selection is matched by absolute path, so paths given to addSelected must be
            // absolute for the mark to appear.
            if (selectedPaths.contains(file.getAbsolutePath())){
                holder.checked.setVisibility(View.VISIBLE);
            }else {
                holder.checked.setVisibility(View.GONE);
            }
        } else {
            // Lists the directory on every bind to show its child count; a null result is shown as
            // zero items.
            List list = FileUtils.getFileList(file.getAbsolutePath(), fileFilter, flagOne,sizeLimit,flagTwo);
            if (list == null) {
                holder.description.setText("0 " + context.getString(R.string.lfile_LItem));
            } else {
                holder.description.setText(list.size() + " " + context.getString(R.string.lfile_LItem));
            }
            holder.checked.setVisibility(View.GONE);
        }
    }

    public void setFiles(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Empty or null paths are ignored, and a path already present is not added twice. The list is
     * redrawn only when the set actually changes.
     */
    public void addSelected(String path) {
        if (TextUtils.isEmpty(path)) return;
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
            notifyDataSetChanged();
        }
    }

    public void removeSelected(String path) {
        if (TextUtils.isEmpty(path)) return;
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller bypass notifyDataSetChanged.
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void clearSelected() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    /**
     * Directories always get the folder icon. For files, type 1 is loaded through
     * FilePickerManager's image loader with zero size hints. Type 6 goes through Glide from a file
     * Uri. Every other type gets a static icon from FileTypeUtils.getTypeIcon.
     */
    private void bindIcon(File file, ImageView icon) {
        if (file.isDirectory()) {
            icon.setImageResource(R.mipmap.lfile_folder_style_yellow);
            return;
        } else {
            int tag = FileTypeUtils.getFileType(file);
            if (tag == 1){
                // 通过图片加载器显示
                FilePickerManager.getInstance().getImageLoader().displayImage(activity,file.getAbsolutePath(),icon,0,0);
            }else if (tag == 6) {
                // 通过 Glide 加载
                Uri uri = Uri.fromFile(file);
                Glide.with(activity).load(uri).into(icon);
            } else {
                icon.setImageResource(FileTypeUtils.getTypeIcon(tag));
            }
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private ImageView checked;
        private TextView name;
        private TextView description;
        private OnItemClickListener listener;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.tv_file_name);
            description = itemView.findViewById(R.id.tv_des);
            checked = itemView.findViewById(R.id.ivChecked);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative while the row is being removed or re-laid out; such
            // clicks are dropped.
            if (listener != null && getAdapterPosition() >= 0) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
