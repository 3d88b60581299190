/*
 * Sends rename and nickname changes to the chat service and copies accepted ones into local
 * storage. Every result is reported through the same setEnabled call on the wrapped presenter.
 * setUserRemark renames a server and then updates the stored server name. setRoomName changes a
 * room subject on the server only. setRosterRemark sets a contact remark and then updates the
 * stored alias. showRemarkResult sets a nickname and then updates the stored user nickname. Local
 * writes happen only after the server reports success, and all service calls run in tasks posted
 * with SyimApp.executeAsync.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import app.mvp.presenter.MessageSendPresenter;
import app.view.RoomMemberView;

public class RosterEditPresenter extends LifecycleAwarePresenter<MessageSendPresenter> implements RoomMemberView {
    public RosterEditPresenter(MessageSendPresenter presenter) {
        super(presenter);
    }


    @Override
    public void setUserRemark(final User user, final String remark) {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            // 更新数据失败
            showResult(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccessful = chatService.renameServer(user.getServerInfo().getServerId(), remark);
                    if (isSuccessful) {
                        // The local name is keyed by server URL and port, not by the server id
                        // used for the remote call.
                        UserUtil.updateServerName(user.getServerInfo().getServerUrl(), user.getServerInfo().getP5222(), remark);
                    }
                    showResult(isSuccessful);
                }
            });
        }
    }



    @Override
    public void setRoomName(final Room room, final String subject) {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            // 更新数据失败
            showResult(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Only the server is changed; nothing is written locally for a room subject.
                    boolean isSuccessful = chatService.modifyRoomSubject(room.getServerId(), room.getJid(), subject);
                    showResult(isSuccessful);
                }
            });
        }
    }

    public void showResult(boolean flag) {
        presenter.setEnabled(flag);
    }

    @Override
    public void setRosterRemark(final Roster roster, final String remark) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Unlike the other methods, the service is fetched inside the task. When it is
                // null, no result is reported at all.
                final ChatServiceApi chatService = presenter.getService();
                if (chatService != null) {
                    boolean adminUpdate = false;
                    boolean isOnline = chatService.setRosterRemark(roster.getServerId(), roster.getJid(), remark);
                    if (isOnline) {
                        // Success needs both the server call and a local alias update that changes
                        // at least one row. If no stored roster matches the jid and port, false is
                        // reported even though the server accepted.
                        adminUpdate = (RosterUtil.updateAlias(roster.getJid(), roster.getPort(), remark) > 0) ? true : false;
                        showResult(adminUpdate);
                    } else {
                        // 更新数据失败
                        showResult(adminUpdate);
                    }
                }
            }
        });
    }

    @Override
    public void showRemarkResult(final String number, final String code) {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            // 更新数据失败
            showResult(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    boolean result = chatService.setNickname(number, code);
                    if (result) {
                        // The stored nickname is keyed by the same number that was sent to the
                        // server.
                        UserUtil.updateUserNickName(number, code);
                    }
                    showResult(result);
                }
            });
        }
    }
}
