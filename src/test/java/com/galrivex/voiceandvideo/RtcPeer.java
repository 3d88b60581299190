package com.galrivex.voiceandvideo;

import com.galrivex.voiceandvideo.b.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The other party of a call at the RTC stand-in (stubs/http/HttpStandIn class Rtc, stubs/PROTOCOL.md), as its
 * app's engine would be there: it takes a room token for the call's channel, joins the room, publishes its
 * stream (its av id), reads what the room reports and leaves.
 */
final class RtcPeer {
    static final String BASE = "http://127.0.0.1:20300";
    static final String APP_ID = "sxt-local-1";
    static final String APP_SECRET = Md5Util.md5("rtc|" + APP_ID + "|SIGN_SALT");

    final String avId;
    private final String token;
    private long next;

    /**
     * Two requests, in order: an access token for the app, then a room token for the channel with
     * this party's av id as its user. The first reply's "data" is itself JSON and is parsed again.
     */
    RtcPeer(String channelId, String realId) throws Exception {
        avId = Md5Util.md5(realId);
        String access = new JSONObject(new JSONObject(call("GET", "/rtc/api/getAuthToken?appId=" + APP_ID
                + "&appSecret=" + APP_SECRET)).getString("data")).getString("access_token");
        token = new JSONObject(call("GET", "/rtc/api/createToken?appId=" + APP_ID + "&accessToken=" + access
                + "&autoPublish=true&roomId=" + enc(channelId) + "&userId=" + avId)).getString("data");
    }

    /** Joins the room and publishes its stream, as an engine does once its user answers. */
    void answer() throws Exception {
        // The join reply's next value is where reading the room's events starts; until answer()
        // runs it is 0.
        next = new JSONObject(call("POST", "/rtc/room/join?token=" + token)).getLong("next");
        call("POST", "/rtc/room/publish?token=" + token + "&streamId=" + avId);
    }

    void leave() throws Exception {
        call("POST", "/rtc/room/leave?token=" + token);
    }

    /** Whether the room reports the stream event ("ADD id" / "REMOVE id") to this party within 30 s. */
    boolean sees(String event) throws Exception {
        // At most three polls. Each one resumes from next, so events already read are not asked
        // for again.
        for (int i = 0; i < 3; i++) {
            JSONObject answer = new JSONObject(call("GET", "/rtc/room/events?token=" + token + "&after=" + next));
            next = answer.getLong("next");
            JSONArray events = answer.getJSONArray("events");
            for (int j = 0; j < events.length(); j++) {
                JSONObject one = events.getJSONObject(j);
                if (event.equals(one.getString("op") + " " + one.getString("streamId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static String call(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        connection.setReadTimeout(15_000);
        // A POST goes out with an empty body; opening and closing the output stream sends it.
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        int status = connection.getResponseCode();
        // Error replies are read from the error stream, which can be null; the body then stays
        // empty.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        // Any status of 400 or more fails, with the method, path, status and body in the message.
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + " -> " + status + " " + body);
        }
        return body.toString("UTF-8");
    }
}
