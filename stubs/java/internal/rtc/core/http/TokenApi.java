package internal.rtc.core.http;

import android.content.Context;

import com.zs.rtc.sdk.config.AuthTokenHolder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the RTC SDK core's token HTTP API (the core can't be had). It asks the RTC
 * server at AuthTokenHolder.getApiUrl() with GET and query parameters:
 * getAuthToken (appId, appSecret) and refreshToken (+ accessToken) answer
 * {"data":"{\"access_token\":...}"}; createToken (appId, accessToken, autoPublish, roomId,
 * userId) answers {"data":token}. HTTP 401 means the access token expired.
 */
public class TokenApi {
    private static final OkHttpClient client = new OkHttpClient();

    public static void getAuthToken(Context context, String appId, String appSecret, HttpCallback callback) {
        HttpUrl url = HttpUrl.get(AuthTokenHolder.getApiUrl() + "/getAuthToken").newBuilder()
                .addQueryParameter("appId", appId)
                .addQueryParameter("appSecret", appSecret)
                .build();
        get(url, callback);
    }

    public static void refreshToken(Context context, String appId, String appSecret, String accessToken, HttpCallback callback) {
        HttpUrl url = HttpUrl.get(AuthTokenHolder.getApiUrl() + "/refreshToken").newBuilder()
                .addQueryParameter("appId", appId)
                .addQueryParameter("appSecret", appSecret)
                .addQueryParameter("accessToken", accessToken)
                .build();
        get(url, callback);
    }

    public static void createToken(Context context, String appId, boolean autoPublish, String roomId, String userId, HttpCallback callback) {
        HttpUrl url = HttpUrl.get(AuthTokenHolder.getApiUrl() + "/createToken").newBuilder()
                .addQueryParameter("appId", appId)
                .addQueryParameter("accessToken", AuthTokenHolder.accessToken)
                .addQueryParameter("autoPublish", String.valueOf(autoPublish))
                .addQueryParameter("roomId", roomId)
                .addQueryParameter("userId", userId)
                .build();
        get(url, callback);
    }

    private static void get(HttpUrl url, final HttpCallback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() == 401) {
                        callback.onTokenExpired();
                    } else if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(new IOException("HTTP " + response.code()));
                    } else {
                        callback.onSuccess(response.body().string());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
