/*
 * Models one contact entry: a jid plus display, status, group and flag fields, with some values
 * derived from the jid. Display and server strings come from splitting the jid or ownerJid on '@':
 * getShowName falls back from alias to nickName to the jid's local part, and getServerId joins the
 * jid's server part with port. The avatar file name is built from jid and port on first read and
 * then cached in its field. The object moves between components as a Parcelable, where
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.common.Feature;
import app.common.FeatureChecker;
import app.common.StringUtils2;
import app.util.ImageUtils;

public class Roster implements Parcelable {

    private String jid;// Jid of user
    private String nickName;// Nick name of user
    private String alias;// Alias title of user
    private String statusMode;
    private String statusMessage;
    private String group;// the group to which the user belongs
    private String startChat;
    private String subscription;
    private int port;
    private int remind;
    private int blacklist;
    private String ownerJid;
    private String stikynot;
    private boolean ownerAdmin;
    private boolean isRoomAdmin;
    /**
     * Cache for getAvatarFileName; when null or empty it is rebuilt from jid and port on the next
     * read.
     */
    private String avatarFileName;

    public static final String GROUP_DEFAULT = "好友";

    public Roster() {

    }

    public String getAlias() {
        return alias;
    }

    public String getAvatarFileName() {
        // Builds a name only when none is cached and a jid exists, then stores it. A later setPort
        // or setJid leaves the old name in place until setAvatarFileName clears it with null or an
        // empty string.
        if (TextUtils.isEmpty(avatarFileName) && !TextUtils.isEmpty(jid)) {
            avatarFileName = ImageUtils.getImageFileName(getJid(), port);
        }
        return avatarFileName;
    }


    public int getBlacklist() {
        return blacklist;
    }


    public String getGroup() {
        return group;
    }

    public String getJid() {
        return jid;
    }

    /**
     * Plain concatenation with no parsing, e.g. jid "alice@host" and port 5222 give
     * "alice@host@5222".
     */
    public String getJidAndPort() {
        return jid + "@" + port;
    }


    public String getNickName() {
        return nickName;
    }

    public String getOwnerJid() {
        return ownerJid;
    }


    public int getPort() {
        return port;
    }

    public int getRemind() {
        return remind;
    }

    /**
     * Returns the server part of the jid plus the port, e.g. "alice@host" with port 5222 gives
     * "host@5222"; null when jid is empty or has no server part.
     */
    public String getServerId() {
        String serverId = null;
        if (!TextUtils.isEmpty(jid)) {
            // A jid without a server part yields a one-element array and gives null.
            String[] jids = jid.split("@");
            if (jids.length < 2) {
                return null;
            }
            // Only the segment after the first '@' is used, so "a@b@c" with port 80 gives "b@80".
            // The result has the url@number shape that ServerInfo.getPortByServerId and
            // getServerUrlByServerId split apart.
            String serverUrl = jids[1];
            StringBuilder builder = new StringBuilder();
            builder.append(serverUrl);
            builder.append("@");
            builder.append(port);
            serverId = builder.toString();
        }
        return serverId;
    }

    /**
     * Takes the part of ownerJid after the first '@'. A null ownerJid, or one with no '@', throws
     * inside the try; the stack trace is printed and null is returned.
     */
    public String getServerUrl() {
        String serverUrl = null;
        try {
            serverUrl = ownerJid.split("@")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverUrl;
    }

    /**
     * Resolution order is alias, then nickName, then the jid's local part, and an empty string
     * counts as missing. When both names are missing the jid must be non-null, since it is split
     * without a check.
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        String result = jid.split("@")[0];
        // The local part goes through StringUtils2.stripRandomSuffix only when the FeatureChecker
        // singleton reports ACCOUNT_ADDRANDOM_NUMBER_AUTO; alias and nickName are returned
        // unchanged.
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.ACCOUNT_ADDRANDOM_NUMBER_AUTO)) {
            result = StringUtils2.stripRandomSuffix(result);
        }
        return result;
    }

    public String getStartChat() {
        return startChat;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getStatusMode() {
        return statusMode;
    }

    public String getStikynot() {
        return stikynot;
    }

    public String getSubscription() {
        return subscription;
    }


    /**
     * Returns the part before the first '@', e.g. "alice@host" gives "alice", and a jid with no
     * '@' comes back whole. A null or empty jid gives null rather than throwing.
     */
    public String getUserName() {
        String name = null;
        if (!TextUtils.isEmpty(jid)) {
            name = jid.split("@")[0];
        }
        return name;
    }

    public boolean isBlacklist() {
        return blacklist == 1;
    }

    public boolean isOwnerAdmin() {
        return ownerAdmin;
    }

    public boolean isRemind() {
        return remind == 1;
    }

    public boolean isRoomAdmin() {
        return isRoomAdmin;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAvatarFileName(String avatarFileName) {
        this.avatarFileName = avatarFileName;
    }

    /**
     * Accepts any int, while the boolean overload writes only 1 or 0. isBlacklist reads true only
     * for 1, so setBlacklist(2) makes isBlacklist false.
     */
    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    public void setBlacklist(boolean blacklist) {
        this.blacklist = blacklist ? 1 : 0;
    }


    public void setGroup(String group) {
        this.group = group;
    }


    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOwnerAdmin(boolean ownerAdmin) {
        this.ownerAdmin = ownerAdmin;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Like setBlacklist(int): isRemind reads any value other than 1 as false.
     */
    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind ? 1 : 0;
    }

    public void setRoomAdmin(boolean roomAdmin) {
        isRoomAdmin = roomAdmin;
    }

    public void setStartChat(String startChat) {
        this.startChat = startChat;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setStatusMode(String statusMode) {
        this.statusMode = statusMode;
    }

    public void setStikynot(String stikynot) {
        this.stikynot = stikynot;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }


    /**
     * Multi-line form of toString with the same fields in the same order. Both read avatarFileName
     * straight from the field, so it shows null until getAvatarFileName has filled the cache.
     */
    public String toFormatting() {
        return "Roster{" +
                "jid='" + jid + '\'' +
                "\n, nickName='" + nickName + '\'' +
                "\n, alias='" + alias + '\'' +
                "\n, statusMode='" + statusMode + '\'' +
                "\n, statusMessage='" + statusMessage + '\'' +
                "\n, group='" + group + '\'' +
                "\n, startChat='" + startChat + '\'' +
                "\n, subscription='" + subscription + '\'' +
                "\n, port=" + port +
                "\n, remind=" + remind +
                "\n, blacklist=" + blacklist +
                "\n, ownerJid='" + ownerJid + '\'' +
                "\n, stikynot='" + stikynot + '\'' +
                "\n, ownerAdmin=" + ownerAdmin +
                "\n, ownerAdmin=" + isRoomAdmin +
                "\n, avatarFileName='" + avatarFileName + '\'' +
                "\n}";
    }

    @Override
    public String toString() {
        return "Roster{" +
                "jid='" + jid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", alias='" + alias + '\'' +
                ", statusMode='" + statusMode + '\'' +
                ", statusMessage='" + statusMessage + '\'' +
                ", group='" + group + '\'' +
                ", startChat='" + startChat + '\'' +
                ", subscription='" + subscription + '\'' +
                ", port=" + port +
                ", remind=" + remind +
                ", blacklist=" + blacklist +
                ", ownerJid='" + ownerJid + '\'' +
                ", stikynot='" + stikynot + '\'' +
                ", ownerAdmin=" + ownerAdmin +
                ", ownerAdmin=" + isRoomAdmin +
                ", avatarFileName='" + avatarFileName + '\'' +
                '}';
    }

    /**
     * Zero declares that the parceled data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight strings, three ints, two more strings, the two booleans as one byte each, then
     * avatarFileName. The Parcel constructor reads in exactly this order, so any field added,
     * removed or moved here must change there too, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.jid);
        dest.writeString(this.nickName);
        dest.writeString(this.alias);
        dest.writeString(this.statusMode);
        dest.writeString(this.statusMessage);
        dest.writeString(this.group);
        dest.writeString(this.startChat);
        dest.writeString(this.subscription);
        dest.writeInt(this.port);
        dest.writeInt(this.remind);
        dest.writeInt(this.blacklist);
        dest.writeString(this.ownerJid);
        dest.writeString(this.stikynot);
        dest.writeByte(this.ownerAdmin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRoomAdmin ? (byte) 1 : (byte) 0);
        dest.writeString(this.avatarFileName);
    }

    /**
     * Rebuilds a Roster from a Parcel written by writeToParcel; any nonzero byte restores true for
     * the two boolean flags.
     */
    protected Roster(Parcel in) {
        this.jid = in.readString();
        this.nickName = in.readString();
        this.alias = in.readString();
        this.statusMode = in.readString();
        this.statusMessage = in.readString();
        this.group = in.readString();
        this.startChat = in.readString();
        this.subscription = in.readString();
        this.port = in.readInt();
        this.remind = in.readInt();
        this.blacklist = in.readInt();
        this.ownerJid = in.readString();
        this.stikynot = in.readString();
        this.ownerAdmin = in.readByte() != 0;
        this.isRoomAdmin = in.readByte() != 0;
        this.avatarFileName = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel a Roster,
     * including when Session reads its nested roster with readParcelable.
     */
    public static final Parcelable.Creator<Roster> CREATOR = new Parcelable.Creator<Roster>() {
        @Override
        public Roster createFromParcel(Parcel source) {
            return new Roster(source);
        }

        @Override
        public Roster[] newArray(int size) {
            return new Roster[size];
        }
    };
}
