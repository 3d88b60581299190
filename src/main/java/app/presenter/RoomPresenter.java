/*
 * Runs group-room operations for a room detail screen: friend status, friend requests, leaving,
 * kicking, clearing history, dissolving, mute settings and member loading. Each action takes the
 * chat service from the presenter and runs the network call on SyimApp's background executor. It
 * changes the local database or reminders only when the call returns true, then reports the
 * boolean result through a notify method or a presenter callback. Leaving, kicking, clearing,
 * dissolving, muting and member loading report false at once when the service is missing.
 */
package app.presenter;

import com.example.adapter.RoomRosterAdapter;
import com.example.app.SyimApp;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;
import app.common.MessageRemindManager;
import app.view.RoomDetailView;

import java.util.List;

public class RoomPresenter extends LifecycleAwarePresenter<app.mvp.presenter.RoomPresenter> implements RoomDetailView {
    public RoomPresenter(app.mvp.presenter.RoomPresenter presenter) {
        super(presenter);
    }

    @Override
    public void checkFriendStatus(final String serverId, final String userJid, final int port) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Status codes: 2 when the jid belongs to the stored user for this server id, 0
                // when no roster entry exists for the jid and port, and 1 otherwise.
                User user = UserUtil.getUser(serverId);
                if(user != null && user.getJid().equals(userJid)){
                    presenter.showFriendStatus(2);
                }else{
                    if(RosterUtil.getRoster(userJid, port)==null){
                        presenter.showFriendStatus(0);
                    }else{
                        presenter.showFriendStatus(1);
                    }
                }
            }
        });
    }

    @Override
    public void sendFriendRequest(final String serverId, final String jid) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // A missing service or a failing addFriend ends in the catch, which only prints
                // the trace; no result goes back to the presenter.
                ChatServiceApi service = presenter.getService();
                try {
                    service.addFriend(serverId, jid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Sends the loaded member list to the service under the room's server id, then asks the
     * presenter to refresh the members. It does nothing when the service is missing and is called
     * from loadMembers after the adapter already has the list.
     */
    private void pushRosters(final Room room, final List<Roster> rosters) {
        final ChatServiceApi service = presenter.getService();
        if(service != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    service.setRosters(room.getServerId(), rosters);
                    presenter.refreshMembers();
                }
            });
        }


    }

    /**
     * Reports the member-load result, either from the background task or directly when the service
     * or adapter is missing.
     */
    public void notifyLoadResult(boolean res){
        presenter.showMembersLoaded(res);
    }

    @Override
    public void exitRoom(final Room room) {
        //退群
        final ChatServiceApi service = presenter.getService();
        if(service != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Removes the room's owner jid from the room with a fixed reason string; local
                    // chats and the stored room record are deleted only if the server call
                    // succeeds.
                    boolean res = service.removeRoomMembers(room.getServerId(),room.getJid(), new String[]{room.getOwnerJid()}, "自己退出");
                    if(res){
                        ChatUtil.deleteChatsByRoster(room.getJidAndPort(), room.getOwnerJid());
                        RoomUtil.deleteRoom(room.getJid(), room.getOwnerJid(), room.getP5222());
                    }
                    notifyQuitResult(res);
                }
            });
        }else{
            notifyQuitResult(false);
        }
    }

    public void notifyQuitResult(boolean res){
        presenter.showExitResult(res);
    }

    @Override
    public void kickMember(final Room room, final String memberJid) {
        //踢人
        final ChatServiceApi service = presenter.getService();
        if(service != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // The member is passed as a one-element array.
                    boolean res = service.removeRoomMembers(room.getServerId(),room.getJid(), new String[]{memberJid}, "管理员踢出");
                    // Unlike exitRoom, kicking changes only the server side; no local chat or room
                    // data is touched.
                    notifyKickResult(res);
                }
            });

        }else{
            notifyKickResult(false);
        }
    }

    public void notifyKickResult(boolean res){
        presenter.showKickResult(res);
    }

    @Override
    public void clearHistory(final Room room) {
        final ChatServiceApi service = presenter.getService();
        // The early return reports failure on the calling thread, while the service path reports
        // from the background task.
        if (service == null) {
            presenter.showHistoryCleared(false);
            return;
        }
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Rooms pass true here, while RosterPresenter.deleteRoster passes false for a
                // roster entry; local chats are deleted only after the server call succeeds.
                boolean res = service.clearChatHistory(room.getServerId(), room.getJid(), true);
                if (res) {
                    ChatUtil.deleteChatsByRoster(room.getJidAndPort(), room.getOwnerJid());
                }
                presenter.showHistoryCleared(res);
            }
        });
    }

    @Override
    public void dissolveRoom(final Room room) {
        final ChatServiceApi service = presenter.getService();
        if(service == null){
            notifyDeleteResult(false);
        }else{
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // On success, dissolving removes the same local chats and room record that
                    // leaving does.
                    boolean res = service.destroyRoom(room.getServerId(),room.getJid());
                    if(res){
                        ChatUtil.deleteChatsByRoster(room.getJidAndPort(), room.getOwnerJid());
                        RoomUtil.deleteRoom(room.getJid(), room.getOwnerJid(), room.getP5222());
                    }
                    notifyDeleteResult(res);
                }
            });
        }
    }

    public void notifyDeleteResult(boolean res){
        presenter.showDissolveResult(res);
    }

    @Override
    public void setRoomMute(final Room room, final boolean isRemind) {
        //设置提醒/非提醒
        final ChatServiceApi service = presenter.getService();
        if(service == null){
            notifyRemindResult(false);
        }else{
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // isRemind goes to setMessageMuted unchanged. On success, true adds the room
                    // to MessageRemindManager and false removes it, and the stored room's remind
                    // flag is updated to match.
                    boolean res = service.setMessageMuted(room.getServerId(),room.getJid(), isRemind);
                    if(res){
                        if(isRemind){
                            MessageRemindManager.getInstance().addRoomReminder(room.getJidAndPort());
                        }else{
                            MessageRemindManager.getInstance().removeRoomReminder(room.getJidAndPort());
                        }
                        RoomUtil.updateRemind(room.getJid(), room.getOwnerJid(), room.getP5222(), isRemind);
                    }
                    notifyRemindResult(res);
                }
            });
        }
    }

    @Override
    public void loadMembers(final Room room) {
        final ChatServiceApi service = presenter.getService();
        // Both the service and the roster adapter must exist; otherwise loading is reported as
        // failed without starting a background task.
        final RoomRosterAdapter adapter = presenter.getRosterAdapter();
        if(service != null && adapter != null){
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    List<Roster> rosterList = service.getRoomRosters(room);
                    // A null list counts as a failed load; an empty list still counts as success
                    // and is pushed to the service.
                    if(rosterList == null){
                        notifyLoadResult(false);
                    }else{
                        // The adapter gets the list and success is reported before pushRosters
                        // schedules a separate task that hands the list to the service and
                        // refreshes the members.
                        adapter.setRosters(rosterList);
                        notifyLoadResult(true);
                        pushRosters(room, rosterList);
                    }
                    // The room avatar is fetched in forced mode after every load attempt, whether
                    // or not the member list came back.
                    service.getRoomAvatar(room, ChatServiceApi.AvatarMode.AVATAR_FORCE);
                }
            });
        }else{
            notifyLoadResult(false);
        }
    }

    /**
     * Reports the mute result, including the missing-service case in setRoomMute.
     */
    public void notifyRemindResult(boolean res){
        presenter.showMuteResult(res);
    }
}
