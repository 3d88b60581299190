package com.zs.rtc.sdk.config;

import com.example.app.HostOverride;

public class AuthTokenHolder {
    public static String baseUrl = HostOverride.apply("http://203.0.113.10:20300");

    public static boolean debugMode;
    public static int port;
    public static String host;
    /** The access token the token API gave; createToken sends it. */
    public static String accessToken;
    /** The RTC server named by the current call; when set it is used instead of baseUrl. */
    public static String voipServerUrl;

    public static String getBaseUrl() {
        if (voipServerUrl != null && !voipServerUrl.isEmpty()) {
            return voipServerUrl;
        }
        return baseUrl;
    }

    /**
     * The API endpoint is baseUrl plus "/rtc/api", so changing baseUrl moves it too.
     */
    public static String getApiUrl() {
        return getBaseUrl() + "/rtc/api";
    }

    public static void setDebugMode(boolean mode) {
    }

}
