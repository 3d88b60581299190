/*
 * Describes a server by its url and three integer fields p5222, p7777 and p9090, plus an optional
 * key and display name. Two string forms join these with '@': getServerId gives url@p5222, and
 * getDeviceCode gives url@p5222@p7777@p9090. The static helpers split a url@number id back into
 * its url and its integer. Equality looks only at the url and the three integers.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 服务器信息实体类
 */
public class ServerInfo implements Parcelable {
    private int p5222;
    private int p7777;
    private int p9090;
    private String key;
    private String serverUrl;
    private String serverName;

    private final String SEPARATOR = "@";

    public ServerInfo(String serverUrl, int p5222, int p7777, int p9090) {
        this.serverUrl = serverUrl;
        this.p5222 = p5222;
        this.p7777 = p7777;
        this.p9090 = p9090;
        // serverName starts as an empty string rather than null, while key stays null.
        this.serverName = "";
    }

    /**
     * Copy constructor. Besides the four values passed to the main constructor, it copies key and
     * serverName, replacing the empty name set there.
     */
    public ServerInfo(ServerInfo serverInfo) {
        this(serverInfo.serverUrl, serverInfo.p5222, serverInfo.p7777, serverInfo.p9090);
        this.key = serverInfo.key;
        this.serverName = serverInfo.serverName;
    }

    /**
     * Parses the part after the first '@' as an int, e.g. "host@11" gives 11. An id without '@'
     * throws ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public static int getPortByServerId(String serverId) {
        return Integer.valueOf(serverId.split("@")[1]);
    }

    public static String getServerUrlByServerId(String serverId) {
        return serverId.split("@")[0];
    }

    /**
     * key and serverName are ignored, so copies that differ only in those still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof ServerInfo)) return false;
        ServerInfo that = (ServerInfo) o;
        if (p5222 != that.p5222) return false;
        if (p7777 != that.p7777) return false;
        if (p9090 != that.p9090) return false;
        if (!TextUtils.equals(serverUrl, that.serverUrl)) return false;
        return true;
    }

    /**
     * E.g. url "host" with 11, 22 and 33 gives "host@11@22@33".
     */
    public String getDeviceCode() {
        return new StringBuffer().append(serverUrl).append(SEPARATOR).append(p5222).append(SEPARATOR).append(p7777).append(SEPARATOR).append(p9090).toString();
    }

    public String getKey() {
        return key;
    }

    public int getP5222() {
        return p5222;
    }

    public int getP7777() {
        return p7777;
    }

    public int getP9090() {
        return p9090;
    }

    public String getServerId() {
        return serverUrl + "@" + p5222;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "ServerInfo{" +
                "serverUrl='" + serverUrl + '\'' +
                ", p5222=" + p5222 +
                ", p7777=" + p7777 +
                ", p9090=" + p9090 +
                ", key=" + key +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three ints, then key, serverUrl and serverName, which differs from the
     * constructor argument order. The Parcel constructor reads this same order and must stay in
     * step with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.p5222);
        dest.writeInt(this.p7777);
        dest.writeInt(this.p9090);
        dest.writeString(this.key);
        dest.writeString(this.serverUrl);
        dest.writeString(this.serverName);
    }

    protected ServerInfo(Parcel in) {
        this.p5222 = in.readInt();
        this.p7777 = in.readInt();
        this.p9090 = in.readInt();
        this.key = in.readString();
        this.serverUrl = in.readString();
        this.serverName = in.readString();
    }

    public static final Parcelable.Creator<ServerInfo> CREATOR = new Parcelable.Creator<ServerInfo>() {
        @Override
        public ServerInfo createFromParcel(Parcel source) {
            return new ServerInfo(source);
        }

        @Override
        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };
}
