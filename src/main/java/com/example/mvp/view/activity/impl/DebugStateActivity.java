/*
 * A read-only diagnostics screen. For each user returned by getChatService().getFriends(), it
 * shows one text block with the server, the network and the state of that server's chat session.
 * The adapter reads the activity's users field directly. initData fills that field, and onResume
 * re-binds the rows. Each block is rebuilt from live getters whenever its row is bound, so
 * re-binding shows current values.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.bean.ServerDetails;
import com.example.bean.User;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import core.im.network.NetworkUtil;
import app.chat.xmpp.CloudChatConnection;
import app.chat.xmpp.XmppService;

import java.util.List;
import java.util.Set;

public class DebugStateActivity extends MvpNothingActivity {
    private StateAdapter stateAdapter;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * This is null until initData runs, and getItemCount reports 0 until then.
     */
    private List<User> users;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug_state;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateAdapter = new StateAdapter();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(stateAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The text is built at bind time, so refreshing on resume picks up any state that changed
        // while the screen was away.
        stateAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        users = getChatService().getFriends();
        stateAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitleText() {
        return "客户端状态查看";
    }

    private class StateAdapter extends RecyclerView.Adapter<StateViewHolder> {

        @Override
        public int getItemCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public void onBindViewHolder(@NonNull StateViewHolder holder, int position) {
            TextView itemView = (TextView) holder.itemView;
            // The color is set on every bind because holders are reused.
            itemView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_content));
            StringBuilder sb = new StringBuilder();
            User user = users.get(position);
            sb.append("server：").append(user.getServerInfo().getServerName()).append("\n");
            sb.append("host：").append(user.getServerInfo().getServerUrl()).append("\n");
            sb.append("port：").append(user.getServerInfo().getP5222()).append("\n");
            sb.append("network：").append(NetworkUtil.getNetworkType()).append("\n");
            // The session is looked up by the user's server id. Without a session the block is
            // just the server lines followed by "smack is null".
            XmppService smack = getChatService().getChatSession(user.getServerInfo().getServerId());
            if (smack != null) {
                sb.append("Reconnection:").append(smack.isReconnecting()).append("\n");
                sb.append("ConnectionFailedCount:").append(smack.getConnectionFailedCount()).append("\n");
                sb.append("ReconnectionPriority:").append(smack.isInitialized()).append("\n");
                sb.append("\n");
                // The extra server block appears only for a CloudChatConnection, and its
                // backup-state line appears only when hasNetwork() is true.
                if (smack instanceof CloudChatConnection) {
                    CloudChatConnection cloudChatConnection = (CloudChatConnection) smack;
                    sb.append("CenterServerInfo:").append(cloudChatConnection.getServerInfoResponse()).append("\n");
                    sb.append("ConnectionState:").append(smack.getConnectionState()).append("\n");
                    sb.append("CurrentServerInfo:").append(smack.getServerInfo2()).append("\n");
                    sb.append("MainServerState:").append(smack.getConnectionState()).append("\n");
                    sb.append("HasBackupServer").append(smack.hasNetwork()).append("\n");
                    if (smack.hasNetwork()) {
                        sb.append("BackupServerState:").append(smack.getServerInfo2()).append("\n");
                    }
                }
                sb.append("\n");
                sb.append("friend list:[");
                Set<String> friends = smack.getFriendList();
                // An empty set prints "[]" on one line. Two friends print "[", then each friend on
                // its own line, then "]".
                if (!friends.isEmpty()) {
                    sb.append("\n");
                    for (String friend : friends) {
                        sb.append(friend).append("\n");
                    }
                }
                sb.append("]").append("\n");
                sb.append("black list:[");
                Set<String> blockedUsers = smack.getBlackList();
                if (!blockedUsers.isEmpty()) {
                    sb.append("\n");
                    for (String blocked : blockedUsers) {
                        sb.append(blocked).append("\n");
                    }
                }
                sb.append("]").append("\n");
                ServerDetails serverDetails = smack.getServerDetails();
                // This is the last line of the block and has no trailing newline.
                sb.append("CenterServerDetail:").append(serverDetails);
            } else {
                sb.append("smack is null").append("\n");
            }
            itemView.setText(sb.toString());
        }

        @NonNull
        @Override
        public StateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // onBindViewHolder casts the root of item_textview to TextView, so that layout's root
            // must be a TextView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview, parent, false);
            return new StateViewHolder(view);
        }
    }

    /**
     * The holder adds nothing of its own, and binding writes straight to itemView.
     */
    class StateViewHolder extends RecyclerView.ViewHolder {

        public StateViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
