package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import log.Logger2;
import app.util.ImageUtils;

/**
 * 群聊
 *
 */
public class Room implements Parcelable {
    /**
     * jid部分使用@conference.xx.xx.xx@5222格式区分
     */
    public static final String ROOM_JID_INLAY_CHAR = "@conference.";

    /**
     * 默认的加入密码
     */
    public static final String ROOM_PWD_DEFAULT = "123qwe";
    /**
     * Tag passed to Logger2 when the server host cannot be read from ownerJid.
     */
    private static final String TAG = Room.class.getSimpleName();

    private String jid;
    private String roomId;
    /**
     * 群别名
     */
    private String alias;

    /**
     * 群名称
     */
    private String nickName;
    private int statusMode;
    private long lastTime;
    private String statusMessage;
    private String ownerJid;
    /**
     * Port appended to jid by getJidAndPort and to the host by getServerId.
     */
    private int p5222;
    /**
     * Stored as an int. isRemind treats only 1 as on, and setRemind(boolean) writes 1 or 0.
     */
    private int remind;
    private String subscription;
    private String startChat; // 开场白
    /** 是否是管理员 */
    private boolean admin;
    /** 群描述 */
    private String stikynot;

    /** 群头像文件名 */
    private String avatarFileName;

    /**
     * 格式化jid
     * @param jid
     * @param server
     * @return
     */
    public static String combinationRoomJid(String jid, String server) {
        return jid + ROOM_JID_INLAY_CHAR + server;
    }

    public static String combinationRoomJidAndPort(String jid, String server, int port) {
        return jid + ROOM_JID_INLAY_CHAR + server + "@" + port;
    }

    public String getAlias() {
        return alias;
    }

    public String getAvatarFileName() {
        // The name is computed only while none is stored and both roomId and ownerJid are
        // non-empty. The result is kept in the field, so later calls, toString and writeToParcel
        // reuse it. If ownerJid has no '@', getServerUrl passes null as the host.
        if (TextUtils.isEmpty(avatarFileName) && !TextUtils.isEmpty(roomId)&& !TextUtils.isEmpty(ownerJid)) {
            avatarFileName = ImageUtils.getCacheFileName(roomId, getServerUrl(), p5222);
        }

        return avatarFileName;
    }

    public String getJid() {
        return jid;
    }

    public String getJidAndPort() {
        return jid + "@" + p5222;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOwnerJid() {
        return ownerJid;
    }

    public int getP5222() {
        return p5222;
    }

    public int getRemind() {
        return remind;
    }

    public String getRoomId() {
        return roomId;
    }


    public String getServerId() {
        String result = null;
        if (!TextUtils.isEmpty(ownerJid)) {
            // For ownerJid "u1@host" and port 5222 this gives "host@5222". An empty or null
            // ownerJid returns null. A non-empty ownerJid without '@' makes the index 1 throw
            // here, because this method has no catch.
            result = ownerJid.split("@")[1] + "@" + p5222;
        }

        return result;
    }

    public String getServerUrl() {
        String url = null;
        try {
            // For "u1@host" this gives "host". A null ownerJid or one without '@' throws inside
            // the try, and the failure is logged and null is returned.
            url = ownerJid.split("@")[1];
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, "获取URL失败");
        }

        return url;
    }

    public String getShowName() {
        // Tries the names in order: nickName first, then alias, then jid.
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        } else if (!TextUtils.isEmpty(alias)) {
            // An alias is cut at its first underscore, so "team_42" shows as "team".
            if (alias.contains("_")) {
                return alias.split("_")[0];
            } else {
                return alias;
            }
        } else {
            return jid.split("_")[0];
        }
    }

    public String getStartChat() {
        return startChat;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public int getStatusMode() {
        return statusMode;
    }

    public String getStikynot() {
        return stikynot;
    }

    public String getSubscription() {
        return subscription;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isRemind() {
        return remind == 1;
    }

    /**
     * Only 1 makes the room an admin room. Any other int clears the flag.
     */
    public void setAdmin(int admin) {
        this.admin = admin == 1;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * 群别名
     * @param alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAvatarFileName(String avatarFileName) {
        this.avatarFileName = avatarFileName;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    public void setP5222(int p5222) {
        this.p5222 = p5222;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setRemind(boolean remind) {
        // true is stored as 1 and false as 0, matching what isRemind checks.
        this.remind = remind ? 1 : 0;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStartChat(String startChat) {
        this.startChat = startChat;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setStatusMode(int statusMode) {
        this.statusMode = statusMode;
    }

    public void setStikynot(String stikynot) {
        this.stikynot = stikynot;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }
    /**
     * Gives the same fields as toString, one per line. When a field is added, both methods need
     * it.
     */
    public String toFormatting() {
        return "Room{" + "jid='" + jid + '\'' + "\n" +
                ", roomId='" + roomId + '\'' + "\n" +
                ", alias='" + alias + '\'' + "\n" +
                ", nickName='" + nickName + '\'' + "\n" +
                ", statusMode=" + statusMode + "\n" +
                ", lastTime=" + lastTime + "\n" +
                ", statusMessage='" + statusMessage + '\'' + "\n" +
                ", ownerJid='" + ownerJid + '\'' + "\n" +
                ", p5222=" + p5222 + "\n" +
                ", remind=" + remind + "\n" +
                ", subscription='" + subscription + '\'' + "\n" +
                ", startChat='" + startChat + '\'' + "\n" +
                ", admin=" + admin + "\n" +
                ", stikynot='" + stikynot + '\'' + "\n" +
                ", avatarFileName='" + avatarFileName + '\'' + "\n" +
                '}';
    }

    @Override
    public String toString() {
        return "Room{" +
                "jid='" + jid + '\'' +
                ", roomId='" + roomId + '\'' +
                ", alias='" + alias + '\'' +
                ", nickName='" + nickName + '\'' +
                ", statusMode=" + statusMode +
                ", lastTime=" + lastTime +
                ", statusMessage='" + statusMessage + '\'' +
                ", ownerJid='" + ownerJid + '\'' +
                ", p5222=" + p5222 +
                ", remind=" + remind +
                ", subscription='" + subscription + '\'' +
                ", startChat='" + startChat + '\'' +
                ", admin=" + admin +
                ", stikynot='" + stikynot + '\'' +
                ", avatarFileName='" + avatarFileName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor. admin goes out as byte 1 or 0 and is
        // read back as true for any nonzero byte.
        dest.writeString(this.jid);
        dest.writeString(this.roomId);
        dest.writeString(this.alias);
        dest.writeString(this.nickName);
        dest.writeInt(this.statusMode);
        dest.writeLong(this.lastTime);
        dest.writeString(this.statusMessage);
        dest.writeString(this.ownerJid);
        dest.writeInt(this.p5222);
        dest.writeInt(this.remind);
        dest.writeString(this.subscription);
        dest.writeString(this.startChat);
        dest.writeByte(this.admin ? (byte) 1 : (byte) 0);
        dest.writeString(this.stikynot);
        dest.writeString(this.avatarFileName);
    }

    public Room() {
    }

    /**
     * Reads the fields back in writeToParcel's order, including the cached avatarFileName.
     */
    protected Room(Parcel in) {
        this.jid = in.readString();
        this.roomId = in.readString();
        this.alias = in.readString();
        this.nickName = in.readString();
        this.statusMode = in.readInt();
        this.lastTime = in.readLong();
        this.statusMessage = in.readString();
        this.ownerJid = in.readString();
        this.p5222 = in.readInt();
        this.remind = in.readInt();
        this.subscription = in.readString();
        this.startChat = in.readString();
        this.admin = in.readByte() != 0;
        this.stikynot = in.readString();
        this.avatarFileName = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild Room objects from a Parcel.
     */
    public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel source) {
            return new Room(source);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };
}
