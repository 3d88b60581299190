/*
 * Plays the far end of a call from a test: the peer's own XMPP login, whose listener queues every
 * incoming message with an rtc/ MIME type, plus HTTP calls to a local RTC server for room
 * membership. Signals come in on the connection's listener and go into a blocking queue, which
 * awaitSignal and got read on the test thread. join() must run before leave(), because join()
 * fetches the room token that every room action sends. close() ends only the XMPP session; the one
 * OkHttp client serves every HTTP call.
 */
package com.example.mvp.view.activity.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.bean.User;
import com.galrivex.voiceandvideo.b.Md5Util;
import com.shsy.syimpro.service.TestAccounts;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MimeType;

import app.util.CipherUtil;

/**
 * The other phone of a call, as a test drives it (one call engine per process: the app's is the one under test): the
 * peer's account on an XMPP connection of its own, taking and sending the call signals (rtc/*, body {channelId,
 * packetID, multiUser} in the chat cipher), and the RTC server's room (the token API with its server's RTC app, as
 * getserverinfo names it; join, publish its av id, leave), as the peer's engine would.
 */
final class CallPeer {
    /**
     * Base address for the token API and the room actions alike.
     */
    private static final String RTC = "http://127.0.0.1:20300";
    private final OkHttpClient http = new OkHttpClient();
    private final XMPPConnection xmpp;
    private final User user;
    /**
     * Filled on the connection's thread and read on the test thread. A message leaves the queue
     * only when awaitSignal matches it, so got() still sees every signal that has not been taken.
     */
    private final LinkedBlockingQueue<Message> signals = new LinkedBlockingQueue<>();
    /**
     * Null until join() stores it; room() always sends it as its token parameter.
     */
    private String roomToken;

    /**
     * Connects and logs in at once, so a constructed peer is already online under the resource
     * "peer".
     */
    CallPeer(User user) throws Exception {
        this.user = user;
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        // The local server on 5222 is reached without TLS.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        xmpp = new XMPPConnection(config);
        xmpp.connect();
        xmpp.login(user.getUserName(), user.getPassword(), "peer");
        // The filter passes only Message packets. Of those, only the ones whose MIME type starts
        // with rtc/ are kept, so plain chat text never reaches the queue.
        xmpp.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                String mime = MimeType.get(packet);
                if (mime != null && mime.startsWith("rtc/")) {
                    // The cast holds because the PacketTypeFilter lets only Message packets
                    // through.
                    signals.offer((Message) packet);
                }
            }
        }, new PacketTypeFilter(Message.class));
    }

    /** The peer's account enters the room (its nickname its user name, as the app's sessions enter). */
    void enter(String roomJid) throws Exception {
        new MultiUserChat(xmpp, roomJid).join(user.getUserName());
    }

    /** The next call signal of the kind that reaches the peer (the main looper running meanwhile), or null. */
    JSONObject awaitSignal(final String mimeType) throws Exception {
        // On each poll, the first queued signal of the asked kind is removed and returned, so two
        // awaits of the same kind get two different signals while other kinds stay queued. 60 is
        // the limit handed to TestAccounts.await.
        Message message = TestAccounts.await(() -> {
            for (Message m : signals) {
                if (mimeType.equals(MimeType.get(m))) {
                    signals.remove(m);
                    return m;
                }
            }
            return null;
        }, 60);
        // The body is encrypted JSON: it is decrypted and then parsed. Null means nothing of the
        // kind came in time.
        return message == null ? null : JSON.parseObject(CipherUtil.decrypt(message.getBody()));
    }

    /** Whether a signal of the kind has come (without waiting). */
    boolean got(String mimeType) {
        // Only looks, never removes, so a later awaitSignal can still take the signal.
        for (Message m : signals) {
            if (mimeType.equals(MimeType.get(m))) {
                return true;
            }
        }
        return false;
    }

    /** A call signal to the account (its bare jid), as the peer's session sends it (an offer under the call's packet id). */
    void signal(String toJid, String mimeType, String channelId, String packetId, List<String> multiUser) {
        JSONObject body = new JSONObject();
        body.put("channelId", channelId);
        body.put("packetID", packetId);
        // The list is copied into a JSONArray, so the body holds the names as a plain array.
        body.put("multiUser", new JSONArray(new java.util.ArrayList<Object>(multiUser)));
        Message message = new Message(toJid, Message.Type.chat);
        // Only rtc/call_ kinds also carry the packet id as the stanza's own id; every other kind
        // carries it only in the body.
        if (mimeType.startsWith("rtc/call_")) {
            message.setPacketID(packetId);
        }
        MimeType.set(message, mimeType);
        // The whole body is encrypted as one JSON string, which awaitSignal on the receiving side
        // reverses.
        message.setBody(CipherUtil.encrypt(body.toJSONString()));
        xmpp.sendPacket(message);
    }

    /** The peer's av id: its stream in a room (the engine's toAvid of the account's name). */
    String avId() {
        // The MD5 of the user name. The same value is the userId in createToken and the streamId
        // in publish, so the room knows the stream as this peer's.
        return Md5Util.md5(user.getUserName());
    }

    /** Joins the call's room and publishes its stream there, as the peer's engine does once in the call. */
    void join(String channelId) throws Exception {
        // Fetches the server's entry with a signed request and uses the first element of the
        // returned array for its appId and appSecret.
        JSONObject server = JSON.parseArray(get("http://127.0.0.1:8080/manage-web/imei/getserverinfo?server_id=sxt-local-1&sign="
                + Md5Util.md5("sxt-local-1|" + Md5Util.md5("SIGN_SALT")))).getJSONObject(0);
        String appId = server.getString("appId");
        // The data field of getAuthToken is itself a JSON string, so it is parsed a second time to
        // reach access_token.
        String access = JSON.parseObject(JSON.parseObject(get(HttpUrl.get(RTC + "/rtc/api/getAuthToken").newBuilder()
                .addQueryParameter("appId", appId).addQueryParameter("appSecret", server.getString("appSecret")).build().toString()))
                .getString("data")).getString("access_token");
        // The room token is issued for roomId = channelId and userId = the av id, with autoPublish
        // on.
        roomToken = JSON.parseObject(get(HttpUrl.get(RTC + "/rtc/api/createToken").newBuilder().addQueryParameter("appId", appId)
                .addQueryParameter("accessToken", access).addQueryParameter("autoPublish", "true")
                .addQueryParameter("roomId", channelId).addQueryParameter("userId", avId()).build().toString())).getString("data");
        // Joins first, then publishes under the av id; both send the token just stored.
        room("join", null);
        room("publish", avId());
    }

    /** Leaves the room: its stream goes (a hang-up, as the engine's leaving the room is). */
    void leave() throws Exception {
        room("leave", null);
    }

    void close() {
        xmpp.disconnect();
    }

    /**
     * One POST to /rtc/room/<action> carrying the token and, for publish only, a streamId.
     */
    private void room(String action, String streamId) throws Exception {
        HttpUrl.Builder url = HttpUrl.get(RTC + "/rtc/room/" + action).newBuilder().addQueryParameter("token", roomToken);
        if (streamId != null) {
            url.addQueryParameter("streamId", streamId);
        }
        // OkHttp's POST needs a body, hence the empty one. The try block closes the response, and
        // any non-2xx code fails the test with the action's name.
        try (Response response = http.newCall(new Request.Builder().url(url.build()).post(RequestBody.create(null, new byte[0])).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new AssertionError(action + ": HTTP " + response.code());
            }
        }
    }

    /**
     * Returns the body as a string; a non-2xx code throws an AssertionError naming the URL.
     */
    private String get(String url) throws Exception {
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new AssertionError(url + ": HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
