package app.view;

import com.example.bean.Room;
import com.example.mvp.base.Releasable;

/**
 * 群详情接口: the room actions of RoomInfoActivity, run off the caller's thread; each reports back through
 * its presenter.
 */
public interface RoomDetailView extends Releasable {
    /** Whether the member is this account, a friend or neither. */
    void checkFriendStatus(String serverId, String jid, int port);

    /** 解散群 (the owner). */
    void dissolveRoom(Room room);

    /** 清空聊天记录, here and at the members. */
    void clearHistory(Room room);

    /** 加载群成员. */
    void loadMembers(Room room);

    /** 加好友. */
    void sendFriendRequest(String serverId, String jid);

    /** 退出群 (a member). */
    void exitRoom(Room room);

    /** 踢人 (the owner). */
    void kickMember(Room room, String memberJid);

    /** 群免打扰 */
    void setRoomMute(Room room, boolean mute);
}
