/*
 * Fills the header row of each server in a session list: the name with its user name, a
 * main-server label, a backup-server label, a private file entry and a status icon. Each bind
 * method works on one holder, reading the global server mode and usually the chat service, so
 * callers run them per row with that row's current connection state. Server mode 2 shows separate
 * main and backup labels and hides the icon; other modes show one connected, disconnected or
 * connecting label plus an icon. setConnectionState feeds the last known state per server, which
 * bindServerIcon uses to decide whether to restart the spinning animation.
 */
package com.example.viewhelper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.app.AppConfigHolder;
import com.example.base.SyimBaseActivity;
import com.example.bean.Session;
import com.example.bean.User;
import com.example.service.smack.ChatServiceApi;
import com.example.view.RecyclerView.SwipeMenuAdapter;
import com.ljs.sxt.R;

import app.common.Feature;
import app.common.FeatureChecker;
import log.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话父对象帮助类
 */
public class ServerHeaderViewHelper {
    private SyimBaseActivity activity;
    /**
     * Last state recorded per server id through setConnectionState; bindServerIcon compares it
     * with the state being bound and treats a missing entry as 0.
     */
    private Map<String, Integer> connectionStates;
    /**
     * One animation loaded in the constructor and shared by every connecting icon; the linear
     * interpolator keeps the rotation at constant speed.
     */
    private Animation rotateAnimation;

    public ServerHeaderViewHelper(SyimBaseActivity activity) {
        this.activity = activity;
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_round_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        connectionStates = new HashMap<>();
    }

    private String getResString(int resId) {
        return activity.getString(resId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is for the main server and 1 for the backup; each dialog is shown
        // only when resultCode is not RESULT_OK.
        if (requestCode == 0 && resultCode != Activity.RESULT_OK) {
            activity.showMessageDialogNoCallback("提示", "绑定新主服务器失败！");
        } else if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
            activity.showMessageDialogNoCallback("提示", "绑定新备份服务器失败！");
        }
        // Logged for any request code and result, including successful ones.
        if (data != null) {
            Logger2.debug("s", "扫描内容：" + data.getStringExtra("result"));
        }
    }

    public void setConnectionState(String serverId, int state) {
        connectionStates.put(serverId, state);
    }

    /**
     * Sets the backup label from the bound state, the backup state reported by the service and
     * whether the main server is in use. With a null chat service it returns before touching the
     * view, so a reused holder keeps what the previous row set. Outside server mode 2 the label is
     * hidden.
     */
    public void bindBackupServerStatus(ServerHeaderViewHolder holder, int state, ServerItem serverItem, OnSelectListener onSelectListener) {
        ChatServiceApi service = activity.getChatService();
        if (service == null) {
            return;
        }
        TextView tvBackupServerStatus = holder.tvBackupServerStatus;

        if (AppConfigHolder.getInstance().getConfig().getServerMode() == 2) {
            tvBackupServerStatus.setVisibility(View.VISIBLE);
            boolean isExists = service.hasBackupServer(serverItem.serverId);
            // A reported backup state of 2 forces the online label unless state is 0, which is
            // tested first.
            int count = service.getBackupServerState(serverItem.serverId);
            boolean mainInUse = service.isMainServerInUse(serverItem.serverId);
            String backup = getResString(R.string.backup);
            String title;
            // Without a backup server the label offers adding one and ignores state entirely.
            if (!isExists) {
                title = backup + "(" + getResString(R.string.add) + ")";
                tvBackupServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_disconnected));
            } else {
                // For the backup server, "connecting" is shown only while the backup is in use; on
                // the main server state 1 falls through to the branches below.
                if (state == 1 && (!mainInUse)) {
                    title = getResString(R.string.connecting);
                    tvBackupServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_connecting));
                } else {
                    if (state == 0) {
                        title = backup + "(" + getResString(R.string.offline) + ")";
                        tvBackupServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_disconnected));
                    } else if ((state == 2 && (!mainInUse)) || count == 2) {
                        title = backup + "(" + getResString(R.string.online) + ")";
                        tvBackupServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_connected));
                    } else {
                        title = backup + "(" + getResString(R.string.offline) + ")";
                        tvBackupServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_disconnected));
                    }
                }

            }
            tvBackupServerStatus.setText(title);
            // The click listener is only replaced here, so a null listener leaves any earlier one
            // on a reused view.
            if (onSelectListener != null) {
                tvBackupServerStatus.setOnClickListener(v -> onSelectListener.onBindBackupServer(serverItem.serverId));
            }

        } else {
            tvBackupServerStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the main-server label. In server mode 2 it mirrors bindBackupServerStatus using the
     * main state from the service; in other modes the bound state alone maps to connected (2),
     * disconnected (0) or connecting (anything else). Returns without changes when the chat
     * service is null.
     */
    public void bindServerStatus(ServerHeaderViewHolder holder, int state, ServerItem serverItem, OnSelectListener onSelectListener) {
        ChatServiceApi service = activity.getChatService();
        if (service == null) {
            return;
        }
        TextView tvServerStatus = holder.tvServerStatus;

        String title;
        if (AppConfigHolder.getInstance().getConfig().getServerMode() == 2) {
            boolean mainInUse = service.isMainServerInUse(serverItem.serverId);
            int count = service.getMainServerState(serverItem.serverId);
            String main = getResString(R.string.main);
            // The main label reads the in-use flag the opposite way from the backup label:
            // "connecting" needs state 1 while the main server is in use.
            if (state == 1 && mainInUse) {
                title = getResString(R.string.connecting);
                tvServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_connecting));
            } else {
                if (state == 0) {
                    title = main + "(" + getResString(R.string.offline) + ")";
                    tvServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_disconnected));
                } else if ((state == 2 && mainInUse) || count == 2) {
                    title = main + "(" + getResString(R.string.online) + ")";
                    tvServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_connected));
                } else {
                    title = main + "(" + getResString(R.string.offline) + ")";
                    tvServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_disconnected));
                }
            }
        } else {
            // Example: state 1, or any other value such as 5, ends in the connecting branch.
            if (state == 2) {
                title = getResString(R.string.connected);
                tvServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_connected));
            } else {
                if (state == 0) {
                    title = getResString(R.string.disconnected);
                    tvServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_disconnected));
                } else {
                    title = getResString(R.string.connecting);
                    tvServerStatus.setTextColor(ContextCompat.getColor(activity, R.color.server_connecting));
                }
            }
        }
        tvServerStatus.setText(title);

        if (onSelectListener != null) {
            tvServerStatus.setOnClickListener(v -> onSelectListener.onMainServerClick(serverItem.serverId));
        }
    }

    /**
     * Shows the private file entry only when the private cloud feature is supported; it needs no
     * chat service.
     */
    public void bindPrivateFile(ServerHeaderViewHolder holder, ServerItem serverItem, OnSelectListener onSelectListener) {
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_CLOUD)) {
            holder.tvPrivateFile.setVisibility(View.VISIBLE);
            if (onSelectListener != null) {
                holder.tvPrivateFile.setOnClickListener(v -> onSelectListener.onPrivateFileClick(serverItem.serverId));
            }
        } else {
            holder.tvPrivateFile.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the item name followed by the matching user's name in parentheses, so name A with user
     * B gives A(B); with no user only the name is shown. The state argument is not read, and an
     * exception during lookup is printed and leaves the label unchanged.
     */
    public void bindServerName(ServerHeaderViewHolder holder, int state, ServerItem serverItem) {
        ChatServiceApi service = activity.getChatService();
        if (service == null) {
            return;
        }
        TextView tvServerName = holder.tvServerName;

        try {
            User user = service.findUserByJid(serverItem.serverId);
            String ext = "";
            if (null != user) {
                ext = "(" + user.getUserName() + ")";
            }

            tvServerName.setText(serverItem.name + "" + ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In server mode 2 the icon is hidden; otherwise states 2 and 0 get the connected and
     * disconnected drawables, and any other state gets a spinning connecting drawable.
     */
    public void bindServerIcon(ServerHeaderViewHolder holder, int state, ServerItem serverItem) {
        ImageView ivServerStatus = holder.ivServerStatus;

        if (AppConfigHolder.getInstance().getConfig().getServerMode() == 2) {
            ivServerStatus.setVisibility(View.GONE);
        } else {
            if (state == 2) {
                ivServerStatus.setImageResource(R.drawable.icon_server_status_connected);
                // Stops a rotation left running by an earlier connecting bind of this reused view.
                ivServerStatus.clearAnimation();
            } else if (state == 0) {
                ivServerStatus.setImageResource(R.drawable.icon_server_status_disconnection);
                ivServerStatus.clearAnimation();
            } else {
                ivServerStatus.setImageResource(R.drawable.icon_connecting);
                // Example: with no entry recorded, s is 0, so binding state 1 starts the rotation;
                // once 1 is recorded for the server, binding 1 again does not restart it.
                int s = 0;
                if (connectionStates.containsKey(serverItem.serverId)) {
                    Integer ss = connectionStates.get(serverItem.serverId);
                    if (ss != null) {
                        s = ss;
                    }
                }
                if (s != state) {
                    ivServerStatus.startAnimation(rotateAnimation);
                }

            }
        }
    }


    /**
     * Row data: name is displayed, and serverId is passed to the chat service as a jid and to the
     * listener callbacks.
     */
    public static class ServerItem {
        public String name;
        public String serverId;

        public ServerItem(String id, String name) {
            serverId = id;
            this.name = name;
        }
    }

    public interface OnSelectListener {
        void onSessionSelected(Session session);

        void onBindBackupServer(String jid);

        void onMainServerClick(String jid);

        void onPrivateFileClick(String jid);
    }

    /**
     * Row holder whose annotated fields are filled by the generated binding; each id must exist in
     * the row layout or binding throws.
     */
    public static class ServerHeaderViewHolder extends SwipeMenuAdapter.SwipeViewHolder {
        @BindView(R.id.vDivideBar)
        public View vDivideBar;

        @BindView(R.id.tvServerName)
        public TextView tvServerName;

        @BindView(R.id.ivServerStatus)
        public ImageView ivServerStatus;

        @BindView(R.id.tvServerStatus)
        public TextView tvServerStatus;

        @BindView(R.id.tvPrivateFile)
        public TextView tvPrivateFile;

        @BindView(R.id.tvBackupServerStatus)
        public TextView tvBackupServerStatus;

        public ServerHeaderViewHolder(View itemView) {
            super(itemView);
            // The bind methods above dereference these fields without null checks, so they rely on
            // this having run.
            ButterKnife.bind(this, itemView);
        }
    }
}
