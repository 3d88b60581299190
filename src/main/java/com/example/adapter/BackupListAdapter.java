/*
 * Feeds a list widget with backup files, newest first. loadBackups wraps each File and sorts the
 * wrappers by descending last-modified time, and the BaseAdapter callbacks then read that list.
 * getView reuses rows through a holder stored in each row's tag, showing each file's name without
 * its extension and its formatted modification time. getCount reports zero until loadBackups has
 * run.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ljs.sxt.R;

import app.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BackupListAdapter extends BaseAdapter
{
    private List<BackupFile> backups;
    public BackupListAdapter()
    {
    }

    public void loadBackups(File[] backupFiles)
    {
        // A new list is built on each call, so a null or empty array leaves an empty list rather
        // than the earlier backups.
        backups = new ArrayList<>();
        if(backupFiles != null && backupFiles.length > 0)
        {
            for (File backupFile : backupFiles)
                backups.add(new BackupFile(backupFile));
            // compareTo compares the other file's time against this one's, so later files come
            // first: times 200 and 100 sort as 200, 100.
            Collections.sort(backups);
        }
    }

    @Override
    public int getCount() {
        return backups == null ? 0 : backups.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the underlying File, not the BackupFile wrapper.
        return backups == null ? null : backups.get(position).getFile();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_list, null);
            holder = new ViewHolder(convertView);
            // Keeping the holder in the tag lets recycled rows skip both inflation and view
            // binding.
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = backups.get(position).getFile();
        long backupTime = file.lastModified();
        // Cuts at the last dot, so "data.2.bak" shows as "data.2".
        holder.tvBackupName.setText(file.getName().substring(0, file.getName().lastIndexOf(".")));
        holder.tvBackupTime.setText(DateUtils.formatDate(new Date(backupTime), 1));
        return convertView;
    }

    static class ViewHolder
    {
        @BindView(R.id.tvBackupName)
        TextView tvBackupName;
        @BindView(R.id.tvBackupTime)
        TextView tvBackupTime;


        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    private class BackupFile implements Comparable
    {
        private File file;
        public BackupFile(File file)
        {
            this.file = file;
        }

        public File getFile()
        {
            return file;
        }

        @Override
        public int compareTo(Object o) {
            // Objects of any other type compare as equal.
            if(o instanceof BackupFile)
                return Long.compare(((BackupFile) o).getFile().lastModified(), file.lastModified());
            else if(o instanceof File)
                return Long.compare(((File) o).lastModified(), file.lastModified());
            else
                return 0;
        }
    }
}
