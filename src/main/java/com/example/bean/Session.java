/*
 * Holds one entry keyed by a jid, with display strings (showName, content, lastMessageTime), an
 * unread counter and remind, group and at-me flags. It can link to a Roster or a Room:
 * getAvatarFileName delegates to whichever is linked, preferring the Room, and isAvailable reports
 * whether either link exists. Both links are written into the Parcel as nested Parcelables, so
 * unparceling rebuilds them as new objects alongside the Session.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Session implements Parcelable {

    private String jid;
    private String serverName;
    private String avatarPath;
    private String lastMessageTime;
    private String showName;
    private String content;
    private String ownerJid;
    private String jidAndPort;
    private String stikynot;
    private int port;


    private int unReadMessageCount;
    private boolean remind;
    private boolean group;
    private boolean hasAtMe;
    private String avatarFileName;
    private Roster roster;
    private Room room;


    public Session() {

    }

    /**
     * Sets only seven fields: showName, content, ownerJid, jidAndPort, stikynot, avatarFileName,
     * roster and room stay null, port stays 0 and hasAtMe stays false.
     */
    public Session(String jid, String serverName, String avatarPath,
                   String lastMessageTime, int unReadMessageCount, boolean remind,
                   boolean group) {
        this.jid = jid;
        this.serverName = serverName;
        this.avatarPath = avatarPath;
        this.lastMessageTime = lastMessageTime;
        this.unReadMessageCount = unReadMessageCount;
        this.remind = remind;
        this.group = group;
    }

    /**
     * A linked room wins over a linked roster, and the object's own avatarFileName field counts
     * only when neither is linked. Going through a roster may build and cache the name inside that
     * Roster.
     */
    public String getAvatarFileName() {
        if (this.room != null) {
            return this.room.getAvatarFileName();
        } else if (this.roster != null) {
            return this.roster.getAvatarFileName();
        }
        return avatarFileName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getContent() {
        return content;
    }

    public String getJid() {
        return jid;
    }

    /**
     * Stored as given; nothing here derives it from jid and port, so it can differ from those
     * fields and from Roster.getJidAndPort.
     */
    public String getJidAndPort() {
        return jidAndPort;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public String getOwnerJid() {
        return ownerJid;
    }

    public int getPort() {
        return port;
    }

    public Room getRoom() {
        return room;
    }

    public Roster getRoster() {
        return roster;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Takes the part of ownerJid after the first '@'. A null ownerJid gives null, but an ownerJid
     * without '@' throws ArrayIndexOutOfBoundsException, since, unlike Roster.getServerUrl,
     * nothing catches it.
     */
    public String getServerUrl() {
        String serverUrl = null;
        if (ownerJid != null) {
            serverUrl = ownerJid.split("@")[1];
        }
        return serverUrl;
    }

    public String getShowName() {
        return showName;
    }

    public String getStikynot() {
        return stikynot;
    }


    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    /**
     * True when at least one of room or roster is linked. A Session built with either constructor
     * starts false until setRoom or setRoster runs.
     */
    public boolean isAvailable() {
        return room != null || roster != null;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isHasAtMe() {
        return hasAtMe;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setAvatarFileName(String avatarFileName) {
        this.avatarFileName = avatarFileName;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setHasAtMe(boolean hasAtMe) {
        this.hasAtMe = hasAtMe;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setJidAndPort(String jidAndPort) {
        this.jidAndPort = jidAndPort;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public void setRoster(Roster roster) {
        this.roster = roster;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setStikynot(String stikynot) {
        this.stikynot = stikynot;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }


    /**
     * Multi-line counterpart of toString. It embeds roster and room through their own toString and
     * reads the avatarFileName field directly rather than the delegating getter.
     */
    public String toFormatting() {
        return "Session{" +
                "jid='" + jid + '\'' +
                "\n, serverName='" + serverName + '\'' +
                "\n, avatarPath='" + avatarPath + '\'' +
                "\n, lastMessageTime='" + lastMessageTime + '\'' +
                "\n, showName='" + showName + '\'' +
                "\n, content='" + content + '\'' +
                "\n, ownerJid='" + ownerJid + '\'' +
                "\n, jidAndPort='" + jidAndPort + '\'' +
                "\n, stikynot='" + stikynot + '\'' +
                "\n, port=" + port +
                "\n, unReadMessageCount=" + unReadMessageCount +
                "\n, remind=" + remind +
                "\n, group=" + group +
                "\n, hasAtMe=" + hasAtMe +
                "\n, avatarFileName='" + avatarFileName + '\'' +
                "\n, roster=" + roster +
                "\n, room=" + room +
                "\n}";
    }

    @Override
    public String toString() {
        return "Session{" +
                "jid='" + jid + '\'' +
                ", serverName='" + serverName + '\'' +
                ", avatarPath='" + avatarPath + '\'' +
                ", lastMessageTime='" + lastMessageTime + '\'' +
                ", showName='" + showName + '\'' +
                ", content='" + content + '\'' +
                ", ownerJid='" + ownerJid + '\'' +
                ", jidAndPort='" + jidAndPort + '\'' +
                ", stikynot='" + stikynot + '\'' +
                ", port=" + port +
                ", unReadMessageCount=" + unReadMessageCount +
                ", remind=" + remind +
                ", group=" + group +
                ", hasAtMe=" + hasAtMe +
                ", avatarFileName='" + avatarFileName + '\'' +
                ", roster=" + roster +
                ", room=" + room +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine strings, two ints and three flag bytes, then avatarFileName, then roster and
     * room via writeParcelable, which records each class name and accepts null. The Parcel
     * constructor mirrors this sequence, so any change must be made in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.jid);
        dest.writeString(this.serverName);
        dest.writeString(this.avatarPath);
        dest.writeString(this.lastMessageTime);
        dest.writeString(this.showName);
        dest.writeString(this.content);
        dest.writeString(this.ownerJid);
        dest.writeString(this.jidAndPort);
        dest.writeString(this.stikynot);
        dest.writeInt(this.port);
        dest.writeInt(this.unReadMessageCount);
        dest.writeByte(this.remind ? (byte) 1 : (byte) 0);
        dest.writeByte(this.group ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasAtMe ? (byte) 1 : (byte) 0);
        dest.writeString(this.avatarFileName);
        // Passes flags on, so the nested Roster is written with the same write flags as this
        // Session.
        dest.writeParcelable(this.roster, flags);
        dest.writeParcelable(this.room, flags);
    }

    /**
     * Reads in the order writeToParcel wrote; nonzero bytes become true.
     */
    protected Session(Parcel in) {
        this.jid = in.readString();
        this.serverName = in.readString();
        this.avatarPath = in.readString();
        this.lastMessageTime = in.readString();
        this.showName = in.readString();
        this.content = in.readString();
        this.ownerJid = in.readString();
        this.jidAndPort = in.readString();
        this.stikynot = in.readString();
        this.port = in.readInt();
        this.unReadMessageCount = in.readInt();
        this.remind = in.readByte() != 0;
        this.group = in.readByte() != 0;
        this.hasAtMe = in.readByte() != 0;
        this.avatarFileName = in.readString();
        // The class loaders let readParcelable find the Roster and Room creators from the class
        // names written earlier; a link written as null comes back as null.
        this.roster = in.readParcelable(Roster.class.getClassLoader());
        this.room = in.readParcelable(Room.class.getClassLoader());
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild a Session from a Parcel.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
