/*
 * Carries the call server's address, port and key, which are fixed at construction, plus an app id
 * and secret that can be set later.
 */
package com.example.bean;

/**
 * 音视频通话服务器信息（来自 RemoteServerInfo 的 viewServer 参数）
 */
public class VoipServerInfo {
    /**
     * 服务器未下发音视频参数时使用的默认值
     */
    public static final VoipServerInfo DEF = new VoipServerInfo(null, 0, null);

    private String url;
    private int port;
    private String sKey;
    /**
     * appId and appSecret start as null, because the constructor does not take them.
     */
    private String appId;
    private String appSecret;

    public VoipServerInfo(String url, int port, String sKey) {
        this.url = url;
        this.port = port;
        this.sKey = sKey;
    }

    public String getUrl() {
        return url;
    }

    public int getPort() {
        return port;
    }

    public String getSKey() {
        return sKey;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * DEF is one shared instance, so calling these setters on it changes it for every holder.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
