/*
 * ListView adapter that shows each PathItem's name as one row. The inflated row root is cast
 * straight to TextView, so the item layout's root must be a TextView. A null list counts as zero
 * rows.
 */
package com.lzy.imagepicker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ljs.sxt.R;
import com.lzy.imagepicker.bean.PathItem;

import java.util.List;

public class FilePathAdapter extends BaseAdapter {
    private List<PathItem> paths;

    public FilePathAdapter(List<PathItem> paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_file_path_item, parent, false);
        }
        PathItem folder = paths.get(position);
        ((TextView) convertView).setText(folder.getName());

        return convertView;
    }
}
