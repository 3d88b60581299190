/*
 * Shows a user's cloud files in a list with pinned section headers, split into the user's own
 * files and other users' files. refresh loads the files, sorts them into single-entry maps keyed
 * by a localized section title, and stores the list as pending. Nothing on screen changes until
 * notifyDataSetChanged copies the pending list into groups and then tells the list to redraw. The
 * header, count and item callbacks all read groups. Each row's view button reports its file with
 * action 0 to the listener given at construction.
 */
package com.example.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import log.Logger2;
import app.util.DateUtils;
import app.util.FileUtils;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.CloudFileUtil;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateCloudFileAdapterImpl2 extends com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter implements Refreshable {
    /**
     * Data the list renders, and every section and item callback indexes into it. It changes only
     * inside applyPendingGroups, by content; the reference itself is final.
     */
    private final List<Map<String, List<FileInfo>>> groups = new ArrayList<>();// 缓存所有已就绪的数据用于渲染
    /**
     * Result of the last refresh that has not been shown yet, or null when nothing is waiting. A
     * second refresh before it is applied replaces the earlier result.
     */
    private List<Map<String, List<FileInfo>>> pendingGroups;// 缓存已生成的待渲染的数据
    private FileActionListener listener;
    private User user;
    private Context context;

    /**
     * The context supplies the section title strings used in refresh, and user selects whose files
     * refresh loads. listener may be null, in which case the view button does nothing.
     */
    public PrivateCloudFileAdapterImpl2(Context context, User user, FileActionListener listener) {
        this.context = context;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public View getSectionHeaderView(int position, View contentView, ViewGroup parent) {
        // A header view handed back by the list is reused; otherwise the title layout is inflated
        // without being attached to the parent.
        if (contentView == null) {
            contentView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_info_title, parent, false);
        }

        // The cast requires the root of item_file_info_title to be a TextView.
        TextView tvContent = (TextView) contentView;
        Map<String, List<FileInfo>> groupInfo = this.groups.get(position);
        // Each section map holds one entry, whose key is the title, for example the my_files
        // string, and whose value is that section's files.
        Map.Entry<String, List<FileInfo>> entry = groupInfo.entrySet().iterator().next();
        tvContent.setText(entry.getKey());
        return contentView;
    }

    @Override
    public int getCountForSection(int group) {
        Map<String, List<FileInfo>> groupInfo = this.groups.get(group);
        Map.Entry<String, List<FileInfo>> entry = groupInfo.entrySet().iterator().next();
        // The row count is the size of the section's file list. refresh never creates an empty
        // section, so this is at least 1 for data produced there.
        return entry.getValue().size();
    }

    @Override
    public Object getItem(int group, int child) {
        Map<String, List<FileInfo>> groupInfo = this.groups.get(group);
        Map.Entry<String, List<FileInfo>> entry = groupInfo.entrySet().iterator().next();
        return entry.getValue().get(child);
    }

    @Override
    public long getItemId(int group, int child) {
        // The id is the file object's hashCode widened to long, so it follows however FileInfo
        // defines hashCode.
        return getItem(group, child).hashCode();
    }

    @Override
    public View getItemView(int group, int child, View contentView, ViewGroup parent) {

        final FileInfo fileInfo = (FileInfo) getItem(group, child);

        ContentViewHolder viewHolder = null;
        // A new row gets a holder stored as its view tag, and a recycled row reads it back. Any
        // view passed in here must therefore have been created by this method.
        if (contentView == null) {
            contentView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_info, parent, false);
            viewHolder = new ContentViewHolder(contentView);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ContentViewHolder) contentView.getTag();
        }

        viewHolder.tvFileName.setText(fileInfo.getFileName());

        // The owner text is the creator up to the first @, so "name@domain" shows "name". An empty
        // or null creator leaves the owner text null.
        String owner = null;
        if (!TextUtils.isEmpty(fileInfo.getCreator())) {
            owner = fileInfo.getCreator().split("@")[0];
        }
        viewHolder.tvFileOwner.setText(owner);
        viewHolder.tvFileTime.setText(DateUtils.formatDate(new Date(fileInfo.getCreateDate()), 2));
        viewHolder.tvFileSize.setText(FileUtils.formatFileSize(fileInfo.getFileSize()));
        // Rows are recycled, so both branches set the image. Clearing it for old files stops the
        // new-file flag of a previous file from staying visible.
        if (fileInfo.isNewFile()) {
            viewHolder.ivFileType.setImageResource(R.drawable.file_new_flag);
        } else {
            viewHolder.ivFileType.setImageBitmap(null);
        }
        // The file-type icon goes in the background, so the new-file flag image is drawn on top of
        // it.
        viewHolder.ivFileType.setBackgroundResource(FileUtils.getFileTypeIcon(FileUtils.getFileType(fileInfo.getFileName())));

        // Own files show the share flag only when the file property is 0. Other users' files show
        // the downloadable flag only when it is 4.
        if (CloudFileUtil.isOwnerFile(fileInfo)) {// 自己的文件
            viewHolder.ivFileShareFlag.setImageResource(R.drawable.file_share_flag);
            viewHolder.ivFileShareFlag.setVisibility(fileInfo.getFileProperty() == 0 ? View.VISIBLE : View.GONE);
        } else {// 其它人用户的文件
            viewHolder.ivFileShareFlag.setImageResource(R.drawable.file_downloadable);
            viewHolder.ivFileShareFlag.setVisibility(fileInfo.getFileProperty() == 4 ? View.VISIBLE : View.GONE);
        }

        // The seek bar only displays progress; disabling it stops the user from dragging it.
        viewHolder.sbProgress.setEnabled(false);

        // 显示文件状态（传输进度、失败提示）
        Logger2.error("status", "当前文件状态：" + fileInfo.getStatus());
        // Statuses 1 and 4 show the bar with getProcess as its value. Status 3 shows
        // download_failed and status 6 shows upload_failed, both in the hint color. Any other
        // status hides both widgets, so a recycled row loses old progress or error text.
        if (fileInfo.getStatus() == 1 || fileInfo.getStatus() == 4) {
            viewHolder.tvStatus.setVisibility(View.GONE);
            viewHolder.sbProgress.setVisibility(View.VISIBLE);
            viewHolder.sbProgress.setProgress(fileInfo.getProcess());
        } else if (fileInfo.getStatus() == 3) {
            viewHolder.sbProgress.setVisibility(View.GONE);
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setText(viewHolder.tvStatus.getContext().getString(R.string.download_failed));
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(viewHolder.tvStatus.getContext(), R.color.clear_text_hint));
        } else if (fileInfo.getStatus() == 6) {
            viewHolder.sbProgress.setVisibility(View.GONE);
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setText(viewHolder.tvStatus.getContext().getString(R.string.upload_failed));
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(viewHolder.tvStatus.getContext(), R.color.clear_text_hint));
        } else {
            viewHolder.sbProgress.setVisibility(View.GONE);
            viewHolder.tvStatus.setVisibility(View.GONE);
        }

        // 操作按钮（查看）
        viewHolder.btnAction.setVisibility(View.VISIBLE);
        viewHolder.btnAction.setText(R.string.view);
        // A new listener is attached on each bind, so the click reports the file shown now, not
        // the file this recycled row held before.
        viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(fileInfo, 0);
                }
            }
        });
        return contentView;
    }


    @Override
    public void refresh() {

        // Each file goes to the own or other list according to CloudFileUtil.isOwnerFile.
        List<FileInfo> fileInfos = CloudFileUtil.getFileInfoListFrom(user);

        List<FileInfo> ownFiles = new ArrayList<>();
        List<FileInfo> otherFiles = new ArrayList<>();
        for (FileInfo fileInfo : fileInfos) {
            if (CloudFileUtil.isOwnerFile(fileInfo)) {
                ownFiles.add(fileInfo);
            } else {
                otherFiles.add(fileInfo);
            }
        }

        // Empty lists are skipped, so temp holds zero, one or two sections, own files first. For
        // example, three own files and no others give one section titled my_files.
        List<Map<String, List<FileInfo>>> temp = new ArrayList<>();
        if (!ownFiles.isEmpty()) {
            Map<String, List<FileInfo>> myFileGroup = new HashMap<>();
            myFileGroup.put(context.getString(R.string.my_files), ownFiles);
            temp.add(myFileGroup);
        }
        if (!otherFiles.isEmpty()) {
            Map<String, List<FileInfo>> otherFileGroup = new HashMap<>();
            otherFileGroup.put(context.getString(R.string.other_files), otherFiles);
            temp.add(otherFileGroup);
        }

        // Only the pending reference changes here. The caller must call notifyDataSetChanged for
        // the new sections to appear.
        pendingGroups = temp;
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Pending data is copied in before the base class is told to redraw, so the redraw reads
        // the refreshed sections.
        applyPendingGroups();
        super.notifyDataSetChanged();
    }

    /**
     * Passes each shown section's file list to CloudFileUtil.deleteViewCache and logs the sum of
     * the returned counts. groups itself is left unchanged.
     */
    public void deleteAllFiles() {
        int count = 0;
        for (Map<String, List<FileInfo>> map : groups) {
            Map.Entry<String, List<FileInfo>> item = map.entrySet().iterator().next();
            count += CloudFileUtil.deleteViewCache(item.getValue());
        }
        Logger2.debug("deleteCloudFile", "deleted count=" + count);
    }

    public boolean hasNewFiles() {
        // Scans every shown section and returns true at the first file marked new. It returns
        // false when the base count is zero or no file is marked.
        if (getCount() > 0) {
            for (Map<String, List<FileInfo>> map : groups) {
                Map.Entry<String, List<FileInfo>> item = map.entrySet().iterator().next();
                List<FileInfo> files = item.getValue();
                for (int i = 0; i < files.size(); ++i) {
                    if (files.get(i).isNewFile()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Applies the pending data at most once, because the reference is cleared after it is copied.
     */
    protected synchronized void applyPendingGroups() {
        if (pendingGroups != null) {
            groups.clear();
            groups.addAll(pendingGroups);
            pendingGroups = null;
        }
    }

    // 单个子项的视图控件
    class ContentViewHolder implements View.OnClickListener {

        @BindView(R.id.ivFileType)
        ImageView ivFileType;
        @BindView(R.id.ivFileShareFlag)
        ImageView ivFileShareFlag;
        @BindView(R.id.tvFileName)
        TextView tvFileName;

        @BindView(R.id.tvFileOwner)
        TextView tvFileOwner;

        @BindView(R.id.tvFileTime)
        TextView tvFileTime;

        @BindView(R.id.tvFileSize)
        TextView tvFileSize;


        @BindView(R.id.sbProgress)
        SeekBar sbProgress;

        @BindView(R.id.btnAction)
        TextView btnAction;

        @BindView(R.id.tvStatus)
        TextView tvStatus;

        @BindView(R.id.vDivider)
        View vDivider;

        public ContentViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The view button sends action 0, the only action value passed in this adapter.
     */
    public interface FileActionListener {
        void onItemAction(FileInfo fileInfo, int action);
    }

}
