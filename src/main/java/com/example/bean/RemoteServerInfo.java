/*
 * Describes one remote server device. It holds an identifier, main, online and running flags
 * stored as ints, a cloud port, a multi-device view server address and key, app credentials, and a
 * comma-separated proxyinfo string. The port and host getters split proxyinfo again on every call
 * and return 0 or null when the field they want is missing or not a number. The object travels as
 * a Parcelable whose write and read orders must match.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 远程服务器信息
 */

public class RemoteServerInfo implements Parcelable {
    private String imei;
    /**
     * Stored as given by the setter and never checked or cached. Each parsing getter splits it
     * afresh.
     */
    private String proxyinfo; // "5222端口,9090端口,端口,端口,服务器域名"
    /**
     * Only the exact value 1 reads as true in isMain. Any other int, including 2 or -1, reads as
     * false, and the same holds for isOnline and isRunServer.
     */
    private int isMain; // 1是，0否
    private String mainId;
    private int cloudport;
    private int isOnline; // 1是在线，0是离线
    private int isRunServer;
    private int viewServerPort; // 多设备
    private String viewServerUrl; // 多设备
    private String viewServerSKey; // 多设备
    private String appId;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public int getCloudport() {
        return cloudport;
    }

    public String getImei() {
        return imei;
    }

    public int getIsMain() {
        return isMain;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getIsRunServer() {
        return isRunServer;
    }

    public String getMainId() {
        return mainId;
    }

    /**
     * 5222端口
     */
    public int getP5222() {
        // A null or empty proxyinfo returns 0 without trying to parse.
        if (TextUtils.isEmpty(proxyinfo)) {
            return 0;
        }

        try {
            // For "5222,9090,a,b,host" this returns 5222. A first field that is not a number, such
            // as "x,9090", throws NumberFormatException, which is caught and gives 0, so 0 cannot
            // be told apart from a real port 0.
            return Integer.valueOf(proxyinfo.split(",")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 9090端口
     * @return
     */
    public int getP9090() {
        if (TextUtils.isEmpty(proxyinfo)) {
            return 0;
        }

        try {
            // For "5222,9090,a,b,host" this returns 9090. For "5222" alone, index 1 is out of
            // bounds, and the caught exception gives 0.
            return Integer.valueOf(proxyinfo.split(",")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 以逗号分隔，第1项为5222端口，第2项为9090端口，第5项为服务器域名
     */
    public String getProxyinfo() {
        return proxyinfo;
    }

    /**
     * 获取服务器域名
     */
    public String getServerUrl() {
        if (TextUtils.isEmpty(proxyinfo)) {
            return null;
        }

        try {
            // split drops trailing empty strings, so "5222,9090,,," yields only two parts and the
            // method returns null even though the string has five fields.
            String[] parts = proxyinfo.split(",");
            if (parts.length > 4) {
                // The fifth field is the host, for example "host" in "5222,9090,a,b,host".
                return parts[4];
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 多设备远程端口 */
    public int getViewServerPort() {
        return viewServerPort;
    }

    /** 多设备远程密钥 */
    public String getViewServerSKey() {
        return viewServerSKey;
    }

    /**
     * 多设备远程地址
     *
     * @return
     */
    public String getViewServerUrl() {
        return viewServerUrl;
    }

    /**
     * 是否是主设备
     */
    public boolean isMain() {
        // Reads true only when the stored int is exactly 1.
        return isMain == 1;
    }

    public boolean isOnLine() {
        return isOnline == 1;
    }

    public boolean isRunServer() {
        return isRunServer == 1;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setCloudport(int cloudport) {
        this.cloudport = cloudport;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setIsRunServer(int isRunServer) {
        this.isRunServer = isRunServer;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    /**
     * 格式："5222端口,9090端口,端口,端口,服务器域名"
     * @param proxyinfo
     */
    public void setProxyinfo(String proxyinfo) {
        this.proxyinfo = proxyinfo;
    }

    public void setViewServerPort(int viewServerPort) {
        this.viewServerPort = viewServerPort;
    }

    public void setViewServerSKey(String viewServerSKey) {
        this.viewServerSKey = viewServerSKey;
    }

    public void setViewServerUrl(String viewServerUrl) {
        this.viewServerUrl = viewServerUrl;
    }

    @Override
    public String toString() {
        return "RemoteServerInfo{" +
                "imei='" + imei + '\'' +
                ", proxyinfo='" + proxyinfo + '\'' +
                ", isMain=" + isMain +
                ", mainId='" + mainId + '\'' +
                ", cloudport=" + cloudport +
                ", isOnline=" + isOnline +
                ", isRunServer=" + isRunServer +
                ", viewServerPort=" + viewServerPort +
                ", viewServerUrl='" + viewServerUrl + '\'' +
                ", viewServerSKey='" + viewServerSKey + '\'' +
                ", viewAppId='" + appId + '\'' +
                ", viewAppSecret='" + appSecret + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order. The Parcel constructor below must read them in
        // this same sequence.
        dest.writeString(this.imei);
        dest.writeString(this.proxyinfo);
        dest.writeInt(this.isMain);
        dest.writeString(this.mainId);
        dest.writeInt(this.cloudport);
        dest.writeInt(this.isOnline);
        dest.writeInt(this.isRunServer);
        dest.writeInt(this.viewServerPort);
        dest.writeString(this.viewServerUrl);
        dest.writeString(this.viewServerSKey);
        dest.writeString(this.appId);
        dest.writeString(this.appSecret);
    }

    /**
     * Leaves every field at its default: strings null and ints 0. All three flags then read false
     * and both port getters return 0.
     */
    public RemoteServerInfo() {
    }

    /**
     * Mirrors writeToParcel field by field, from imei to appSecret.
     */
    protected RemoteServerInfo(Parcel in) {
        this.imei = in.readString();
        this.proxyinfo = in.readString();
        this.isMain = in.readInt();
        this.mainId = in.readString();
        this.cloudport = in.readInt();
        this.isOnline = in.readInt();
        this.isRunServer = in.readInt();
        this.viewServerPort = in.readInt();
        this.viewServerUrl = in.readString();
        this.viewServerSKey = in.readString();
        this.appId = in.readString();
        this.appSecret = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when it unparcels a RemoteServerInfo.
     */
    public static final Parcelable.Creator<RemoteServerInfo> CREATOR = new Parcelable.Creator<RemoteServerInfo>() {
        @Override
        public RemoteServerInfo createFromParcel(Parcel source) {
            return new RemoteServerInfo(source);
        }

        @Override
        public RemoteServerInfo[] newArray(int size) {
            return new RemoteServerInfo[size];
        }
    };
}
