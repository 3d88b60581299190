package libvoip;

import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for libvoip.so, the native side of com.obtetia.voip.VoipSdk (the voice intercom SDK's
 * JNI library, which can't be had). Plain: no voice server and no media. It keeps the library's
 * state (session, logged-in user, status reported, call state) and reports its events to the app
 * as the library does, over a client socket to VoipSdk's NotifyServer on 127.0.0.1:10086: one type
 * byte, then its payload (big-endian ints, names in 64 bytes). The host binds VoipSdk's native
 * methods to these (src/test/java/com/ljs/sxt/NativeLibraries.java).
 * What it reports: LOGIN (1) on login, LOGOUT (2) on logout, USERS (3) on updateUserList with the
 * users logged in here. With no server behind it nobody else is online: voiceCall answers -1
 * (not placed) for anyone not logged in here.
 */
public final class LibVoip {
    public static final int NOTIFY_PORT = 10086;
    private static final int LOGIN = 1;
    private static final int LOGOUT = 2;
    private static final int USERS = 3;

    private static String serverHost;
    private static int serverPort;
    private static String logPath = "";
    private static Socket channel;
    private static String user;
    private static final Set<String> online = new LinkedHashSet<>();
    private static int status;
    private static String callee;
    private static boolean inSession;
    private static long audioBytes;

    private LibVoip() {
    }

    public static synchronized void init(String ip, int port, String path) {
        serverHost = ip;
        serverPort = port;
        logPath = path == null ? "" : path;
        close();
        try {
            channel = new Socket(InetAddress.getLoopbackAddress(), NOTIFY_PORT);
        } catch (IOException e) {
            log("notify channel: " + e);
            channel = null;
        }
        log("init, server " + serverHost + ":" + serverPort);
    }

    public static synchronized void login(String userId, String userName) {
        user = userId;
        online.add(userId);
        log("login " + userId + " (" + userName + ")");
        send(LOGIN, new byte[0]);
    }

    public static synchronized void logout() {
        if (user != null) {
            online.remove(user);
        }
        log("logout " + user);
        user = null;
        status = 0;
        send(LOGOUT, new byte[0]);
    }

    public static synchronized void updateUserList() {
        byte[] list = new byte[4 + 64 * online.size()];
        int count = online.size();
        list[0] = (byte) (count >> 24);
        list[1] = (byte) (count >> 16);
        list[2] = (byte) (count >> 8);
        list[3] = (byte) count;
        int at = 4;
        for (String name : online) {
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, list, at, Math.min(63, bytes.length));
            at += 64;
        }
        send(USERS, list);
    }

    public static synchronized int voiceCall(String callUserId) {
        log("call " + callUserId);
        if (user == null || callUserId == null || !online.contains(callUserId)) {
            return -1;
        }
        callee = callUserId;
        return 0;
    }

    public static synchronized void statusReport(int state) {
        if (state != status) {
            log("status " + state);
        }
        status = state;
    }

    public static synchronized void startSession() {
        log("session with " + callee);
        inSession = true;
    }

    public static synchronized void endSession() {
        log("session ended, " + audioBytes + " audio bytes sent");
        inSession = false;
    }

    public static synchronized void agreeCall() {
        log("agree");
    }

    public static synchronized void rejectCall() {
        log("reject");
        callee = null;
    }

    public static synchronized void cancelCall() {
        log("cancel " + callee);
        callee = null;
    }

    public static synchronized void quitVoiceCall() {
        log("quit");
        callee = null;
        inSession = false;
    }

    public static synchronized void deliverAudioData(byte[] buf, int offset, int size) {
        audioBytes += size;
    }

    public static synchronized void destroy() {
        log("destroy");
        close();
        online.clear();
        user = null;
        callee = null;
        inSession = false;
        status = 0;
    }

    private static void send(int type, byte[] payload) {
        if (channel == null) {
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(channel.getOutputStream());
            out.writeByte(type);
            out.write(payload);
            out.flush();
        } catch (IOException e) {
            log("notify channel: " + e);
        }
    }

    private static void close() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
                // closing
            }
            channel = null;
        }
    }

    private static void log(String line) {
        if (logPath.isEmpty()) {
            return;
        }
        try (Writer writer = new FileWriter(logPath, true)) {
            writer.write(line + "\n");
        } catch (IOException ignored) {
            // the log is best effort, as the library's
        }
    }
}
