package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.User;
import com.example.bean.Utils.PcmUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the servers from the user database. loadServers() fills pendingServers, and the UI thread
 * swaps that list in through applyPendingServers().
 */
public class PrivateCloudServerAdapter extends RecyclerView.Adapter<PrivateCloudServerAdapter.ViewHolder> {

    private ServerActionListener listener;

    /**
     * This field is volatile so a list assigned on a loading thread is seen by the UI thread when
     * it is applied.
     */
    private volatile List<ServerItem> pendingServers;// 待处理数据
    private List<ServerItem> servers;// 已经处理完毕的数据（前台UI线程使用）

    public PrivateCloudServerAdapter(ServerActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return servers == null ? 0 : servers.size();
    }

    @UiThread
    public void applyPendingServers() {
        // If nothing is pending, the current list is kept, but the view is still notified.
        if (pendingServers != null) {
            servers = pendingServers;
        }
        pendingServers = null;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        ServerItem item = servers.get(position);

        viewHolder.tvServerName.setText(viewHolder.tvServerName.getContext()
                .getString(R.string.server_x_files, item.user.getServerInfo().getServerName()));
        viewHolder.vNewFileFlag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
        viewHolder.tvAuthorizationManage.setVisibility(item.user.isMainServer() ? View.VISIBLE : View.GONE);

        viewHolder.tvNewFileCount.setText(viewHolder.tvServerName.getContext()
                .getString(R.string.new_files_count, item.newFileCount));
        viewHolder.tvNewFileCount.setVisibility(item.newFileCount > 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化viewholder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_cloud, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * A fresh list is assigned to the field before it is filled. If the data is applied before
     * this loop ends, a partly filled list is shown.
     */
    public void loadServers() {
        pendingServers = new ArrayList<>();
        ArrayList<User> users = UserUtil.getNormalUserInfoFromDB();
        for (int i = 0; i < users.size(); ++i) {
            User user = users.get(i);
            ServerItem item = new ServerItem();
            item.user = users.get(i);
            item.hasUnread = PcmUtil.getUnreadCount(user.getServerInfo().getServerId()) > 0;
            item.newFileCount = PcmUtil.getNewFileCount(user.getServerInfo().getServerId());
            pendingServers.add(item);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tvServerName)
        TextView tvServerName;
        @BindView(R.id.tvNewFileCount)
        TextView tvNewFileCount;

        @BindView(R.id.tvFileManage)
        TextView tvFileManage;

        @BindView(R.id.tvAuthorizationManage)
        TextView tvAuthorizationManage;

        @BindView(R.id.vNewFileFlag)
        View vNewFileFlag;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            tvFileManage.setOnClickListener(this);
            tvAuthorizationManage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (v.getId() == R.id.tvFileManage) {
                    // The click position comes from the layout position, so the user is looked up
                    // in the list currently being shown.
                    listener.onFileManage(servers.get(getLayoutPosition()).user);
                } else if (v.getId() == R.id.tvAuthorizationManage) {
                    listener.onAuthorizationManage(servers.get(getLayoutPosition()).user);
                }
            }

        }

    }

    public interface ServerActionListener {
        void onAuthorizationManage(User user);

        void onFileManage(User user);
    }

    /**
     * This is a precomputed row model, so binding a row does not query unread or new-file counts.
     */
    private class ServerItem {
        private User user;
        private int newFileCount;
        private boolean hasUnread;
    }
}
