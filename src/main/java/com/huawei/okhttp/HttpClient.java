/*
 * Wraps one shared OkHttpClient, with 15 s connect, 10 s write and 30 s read timeouts, behind a
 * lazily created singleton. Callers build requests with createRequest or createTaggedRequest, then
 * run them synchronously on the calling thread. executeRequest hands back the open Response for
 * the caller to close, while executeForBody reads the body as a string and closes it. Tagged
 * requests can be cancelled through cancelByTag, which searches the shared client's dispatcher.
 */
package com.huawei.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Http请求单例类
 */
public class HttpClient {

    /**
     * One client serves every call, so all requests share a single dispatcher, which cancelByTag
     * depends on to find them.
     */
    private OkHttpClient client = null;
    private static HttpClient instance = null;

    private HttpClient() {
        client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        new Handler(Looper.getMainLooper());
    }

    public static HttpClient getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from building two clients.
        if (null == instance) {
            synchronized (HttpClient.class) {
                if (null == instance) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels the first queued call and the first running call carrying the tag.
     *
     * @param tag the tag with which the call was created.
     * @return the number of cancelled calls
     */
    public int cancelByTag(String tag) {
        // Each loop stops at its first match, so the result is 0, 1 or 2; for example, one queued
        // and one running call with the tag give 2.
        int count = 0;
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag)) {
                count++;
                call.cancel();
                break;
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag)) {
                count++;
                call.cancel();
                break;
            }
        }
        return count;
    }

    public Response executeRequest(Request request) throws IOException {
        Call call = client.newCall(request);
        return call.execute();
    }

    public String executeForBody(Request request) throws IOException {
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            // The whole body is read into memory before the finally block closes the response.
            return response.body().string();
        } finally {
            if (null != response) {
                response.close();
            }
        }
    }

    public Request createRequest(String url) {
        return new Request.Builder().url(url).build();
    }

    /**
     * @param url The request address
     * @param tag Identify the tag of the request for cancellation
     */
    public Request createTaggedRequest(String url, String tag) {
        // This tag is the value cancelByTag compares with equals.
        return new Request.Builder().url(url).tag(tag).build();
    }

    public String getClientName() {
        return "okhttp";
    }
}
