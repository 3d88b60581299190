package com.zs.rtc.sdk.config;

public class AuthTokenHolder {
    public static String baseUrl = "http://203.0.113.10:20300";

    public static boolean debugMode;
    public static int port;
    public static String host;

    public static String getBaseUrl() {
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
