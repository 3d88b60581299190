/*
 * One account per server: login name, password, server info and per-account flags, passed between
 * components as a Parcelable. equals and hashCode use only the user name and the server id from
 * ServerInfo, so two records of the same account with different flags are equal. compareTo puts
 * the main-server account first and orders the rest by server id. getJid and getJidAndPort build
 * address strings from serverInfo, so they need it set.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 本地账号实体类（一个服务器一个账号，对应 Account 表）
 */
public class User implements Parcelable, Comparable<User> {
    private String userName;
    private String password;
    private String nickName;
    /**
     * May be null. getServerId handles that, but getJid and getJidAndPort call it directly.
     */
    private ServerInfo serverInfo;
    private String avatarFileName;
    /**
     * Stored as an int. isMainServer counts only 1 as true; 0 and any other value read as false.
     */
    private int isMainServer;
    /**
     * The same 1-or-0 rule applies: setRemind takes any int, and isRemind is true only for exactly
     * 1.
     */
    private int remind;
    private String connectToken;
    private String inviter;
    private String beNicknamed;
    private int serverAutoClearChats;
    private String serverImei;
    private boolean newUser;
    private boolean deleted;
    private boolean friendToAdmin;
    private boolean serverNameSetup;
    private boolean avaAndNicknameSetuped;
    private int privateCloudUnreadCount;
    private boolean passwordReseted;
    private String phone;
    private String authCode;
    private boolean firstLogin;

    public User(String userName, String password, ServerInfo serverInfo) {
        this.userName = userName;
        this.password = password;
        this.serverInfo = serverInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * 用户JID 如: name@serverUrl
     */
    public String getJid() {
        // Example: user name "u1" and server URL "host" give "u1@host". Throws
        // NullPointerException if serverInfo is null.
        return userName + "@" + serverInfo.getServerUrl();
    }

    /**
     * 带端口的JID 如: name@serverUrl@5222
     */
    public String getJidAndPort() {
        // Adds "@" and the server's getP5222 value, for example "u1@host@5222".
        return getJid() + "@" + serverInfo.getP5222();
    }

    public boolean isMainServer() {
        return isMainServer == 1;
    }

    public int getIsMainServer() {
        return isMainServer;
    }

    public void setIsMainServer(int isMainServer) {
        this.isMainServer = isMainServer;
    }

    public void setIsMainServer(boolean isMainServer) {
        // Maps true to 1 and false to 0, the values the int getter and isMainServer expect.
        this.isMainServer = isMainServer ? 1 : 0;
    }

    public String getAvatarFileName() {
        return avatarFileName;
    }

    public void setAvatarFileName(String avatarFileName) {
        this.avatarFileName = avatarFileName;
    }

    public boolean isRemind() {
        return remind == 1;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getConnectToken() {
        return connectToken;
    }

    public void setConnectToken(String connectToken) {
        this.connectToken = connectToken;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public String getBeNicknamed() {
        return beNicknamed;
    }

    public void setBeNicknamed(String beNicknamed) {
        this.beNicknamed = beNicknamed;
    }

    public int getServerAutoClearChats() {
        return serverAutoClearChats;
    }

    public void setServerAutoClearChats(int serverAutoClearChats) {
        this.serverAutoClearChats = serverAutoClearChats;
    }

    public String getServerImei() {
        return serverImei;
    }

    public void setServerImei(String serverImei) {
        this.serverImei = serverImei;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isFriendToAdmin() {
        return friendToAdmin;
    }

    public void setFriendToAdmin(boolean friendToAdmin) {
        this.friendToAdmin = friendToAdmin;
    }

    public boolean isServerNameSetup() {
        return serverNameSetup;
    }

    public void setServerNameSetup(boolean serverNameSetup) {
        this.serverNameSetup = serverNameSetup;
    }

    public boolean isAvaAndNicknameSetuped() {
        return avaAndNicknameSetuped;
    }

    public void setAvaAndNicknameSetuped(boolean avaAndNicknameSetuped) {
        this.avaAndNicknameSetuped = avaAndNicknameSetuped;
    }

    public int getPrivateCloudUnreadCount() {
        return privateCloudUnreadCount;
    }

    public void setPrivateCloudUnreadCount(int privateCloudUnreadCount) {
        this.privateCloudUnreadCount = privateCloudUnreadCount;
    }

    public boolean isPasswordReseted() {
        return passwordReseted;
    }

    public void setPasswordReseted(boolean passwordReseted) {
        this.passwordReseted = passwordReseted;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * authCode and firstLogin have setters but no getters. They are still written to and read from
     * the Parcel.
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    private String getServerId() {
        // Returns null when there is no server info, so equals, hashCode and compareTo work
        // without a server.
        return serverInfo == null ? null : serverInfo.getServerId();
    }

    /**
     * 同一账号: 用户名与服务器ID(url@port)相同
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User user = (User) o;
        // TextUtils.equals treats two nulls as equal, so two users with a null name and no server
        // info are equal.
        return TextUtils.equals(userName, user.userName) && TextUtils.equals(getServerId(), user.getServerId());
    }

    @Override
    public int hashCode() {
        String serverId = getServerId();
        // Uses the same two fields as equals, so equal users get the same hash. Null parts count
        // as 0.
        return 31 * (userName == null ? 0 : userName.hashCode()) + (serverId == null ? 0 : serverId.hashCode());
    }

    /**
     * 主服务器账号排在最前，其余按服务器ID排序
     */
    @Override
    public int compareTo(User o) {
        // A main-server account always sorts before one that is not. For example, main against
        // non-main returns -1.
        if (isMainServer() != o.isMainServer()) {
            return isMainServer() ? -1 : 1;
        }
        // String.valueOf turns a missing server id into the text "null", so users without a server
        // sort as that text rather than throwing.
        String a = String.valueOf(getServerId());
        String b = String.valueOf(o.getServerId());
        return a.compareTo(b);
    }

    @Override
    public String toString() {
        // Prints only the user name, nickname, server info and main flag; the password and other
        // fields are left out.
        return "User{" +
                "userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", serverInfo=" + serverInfo +
                ", isMainServer=" + isMainServer +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. Booleans go as one byte, 1 or
        // 0.
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.nickName);
        // ServerInfo is written as a nested Parcelable and read back with ServerInfo's class
        // loader.
        dest.writeParcelable(this.serverInfo, flags);
        dest.writeString(this.avatarFileName);
        dest.writeInt(this.isMainServer);
        dest.writeInt(this.remind);
        dest.writeString(this.connectToken);
        dest.writeString(this.inviter);
        dest.writeString(this.beNicknamed);
        dest.writeInt(this.serverAutoClearChats);
        dest.writeString(this.serverImei);
        dest.writeByte(this.newUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.friendToAdmin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.serverNameSetup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.avaAndNicknameSetuped ? (byte) 1 : (byte) 0);
        dest.writeInt(this.privateCloudUnreadCount);
        dest.writeByte(this.passwordReseted ? (byte) 1 : (byte) 0);
        dest.writeString(this.phone);
        dest.writeString(this.authCode);
        dest.writeByte(this.firstLogin ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order as writeToParcel. Any nonzero byte becomes true.
     */
    protected User(Parcel in) {
        this.userName = in.readString();
        this.password = in.readString();
        this.nickName = in.readString();
        this.serverInfo = in.readParcelable(ServerInfo.class.getClassLoader());
        this.avatarFileName = in.readString();
        this.isMainServer = in.readInt();
        this.remind = in.readInt();
        this.connectToken = in.readString();
        this.inviter = in.readString();
        this.beNicknamed = in.readString();
        this.serverAutoClearChats = in.readInt();
        this.serverImei = in.readString();
        this.newUser = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.friendToAdmin = in.readByte() != 0;
        this.serverNameSetup = in.readByte() != 0;
        this.avaAndNicknameSetuped = in.readByte() != 0;
        this.privateCloudUnreadCount = in.readInt();
        this.passwordReseted = in.readByte() != 0;
        this.phone = in.readString();
        this.authCode = in.readString();
        this.firstLogin = in.readByte() != 0;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
