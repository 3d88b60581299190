/*
 * Runs a background thread that accepts one client connection on a loopback port and turns its
 * binary notification stream into Handler messages and calls on the VoipSdk singleton. Each record
 * starts with a one-byte type. run() reads that byte and dispatches to a handler method, which
 * reads the record's body from the same DataInputStream, so every handler must consume exactly its
 * body for the next type byte to line up. READY is sent once the connection is accepted and again
 * when the loop ends for any reason. The listening socket is static and shared by all instances,
 * while each instance owns its own accepted client socket.
 */
package com.obtetia.voip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class NotifyServer extends Thread {

    /**
     * Record type bytes; the same values are reused as Message.what codes, so the handler sees the
     * type that arrived.
     */
    private static final int LOGIN = 1;
    private static final int LOGOUT = 2;
    private static final int USERS = 3;
    private static final int CALL_INCOMING = 4;
    private static final int MSG_START_SESSION = 9;
    private static final int CALL_FAILED = 11;
    private static final int AUDIO = 12;
    // 连接建立与断开时发送给 handler 的消息
    private static final int READY = 1048575;
    // 播放端可接收的单帧音频最大长度
    private static final int MAX_AUDIO_FRAME = 10 * 1024;

    /**
     * Static so that a new instance reuses the listener while it is still open; the constructor
     * creates one only when none exists or the old one was closed.
     */
    private static ServerSocket serverSocket;
    private Socket clientSocket;
    private final Handler handler;

    public NotifyServer(Handler handler) throws IOException {
        this.handler=handler;
        if (serverSocket==null||serverSocket.isClosed())
            serverSocket = new ServerSocket(10086, 50, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * Reads a 4-byte big-endian length, then that many PCM bytes, and hands them to the SDK's
     * playback. A length over MAX_AUDIO_FRAME has its body skipped rather than buffered, so a
     * length of 20480 discards the frame. A zero or negative length reads nothing more.
     */
    private void handleAudio(DataInputStream in) {
        try {
            int size = in.readInt();
            if (size > MAX_AUDIO_FRAME) {
                int skipped = in.skipBytes(size);
                Log.w("NotifyServer", "size too large and size ="+size+" skipped ="+skipped);
            } else if (size > 0) {
                byte[] buf = new byte[size];

                int n = 0;
                // read may return fewer bytes than requested, so it loops until the frame is full;
                // at end of stream only the n bytes already read are forwarded.
                while (n < size) {
                    int k = in.read(buf, n, size - n);
                    if (k <= 0) { // no more data
                        Log.w("NotifyServer", "in.read ret <= 0");
                        break;
                    }
                    n += k;
                }
                VoipSdk.getInstance().feedPlayback(buf, 0, n);
                Log.w("NotifyServer", "len ="+n);
            } else
                Log.w("NotifyServer", "size < 0 and size ="+size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no body; the handler receives what=6.
     */
    private void handleAck(DataInputStream in) {
        Message message = Message.obtain();
        message.what = 6;
        handler.sendMessage(message);
    }

    /**
     * The body is a fixed 64-byte name field. Bytes that are zero or negative as signed Java bytes
     * (any value 128 or higher) are dropped, so padding disappears. If the read fails, the
     * nickname stays empty, but the incoming call is still reported and callState becomes 2.
     */
    private void handleIncomingCall(DataInputStream in) {
        String nick = "";
        try {
            StringBuilder sbName = new StringBuilder();
            for (int i = 0; i < 64; i++) {
                byte b = in.readByte();
                if (b > 0)
                    sbName.append((char) b);
            }
            nick = sbName.toString();
            Log.d("NotifyServer", nick);
        } catch (IOException e) {
            e.printStackTrace();
        }
        VoipSdk.getInstance().statusReport(2);
        VoipSdk.getInstance().callState=2;

        Bundle bundle = new Bundle();
        bundle.putString("friend", nick);
        Message message = Message.obtain();
        message.what = CALL_INCOMING;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Used for types that carry no body; the type byte is forwarded unchanged as what.
     */
    private void sendEvent(int what){
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Carries no body. Starts the native session before startCall creates the audio threads, then
     * notifies the handler.
     */
    private void handleStartSession(DataInputStream in) {
        VoipSdk.getInstance().startSession();
        VoipSdk.getInstance().startCall();
        Message message = Message.obtain();
        message.what = MSG_START_SESSION;
        handler.sendMessage(message);
    }

    /**
     * The body is one int error code, passed to the handler as arg1.
     */
    private void handleCallFailed(DataInputStream in) {
        try {
            int errcode = in.readInt();
            //发送呼叫失败被拒绝
            Message message = Message.obtain();
            message.what = CALL_FAILED;
            message.arg1 = errcode;
            Log.w("NotifyServer", "NotifyType.CALL_FAILED errcode="+Integer.toString(errcode));
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Login and logout carry no body. Each reports the new state to the native side and sets
     * callState to match (1 online, 0 offline) before notifying the handler.
     */
    private void handleLogin(DataInputStream in) {
        VoipSdk.getInstance().statusReport(1);
        VoipSdk.getInstance().callState = 1;
        handler.sendEmptyMessage(LOGIN);
        Log.w("NotifyServer", "login");
    }

    private void handleLogout(DataInputStream in) {
        VoipSdk.getInstance().statusReport(0);
        VoipSdk.getInstance().callState=0;
        handler.sendEmptyMessage(LOGOUT);
        Log.w("NotifyServer", "login");
    }

    /**
     * Shared by types 101 to 104. Each body is a single int placed in arg1, with the type as what.
     */
    private void handleCallEvent(int type, DataInputStream in) {
        try {
            int errcode = in.readInt();
            Message message = Message.obtain();
            message.what = type;
            message.arg1 = errcode;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is an int count followed by that many 64-byte name fields, each cleaned as in
     * handleIncomingCall. If reading fails partway, the names read so far are still sent: a count
     * of 3 with only two complete names yields a two-element list.
     */
    private void handleUserList(DataInputStream in) {
        ArrayList<String> users = new ArrayList<>();
        try {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                StringBuilder sbName = new StringBuilder();
                for (int j = 0; j < 64; j++) {
                    byte b = in.readByte();
                    if (b > 0)
                        sbName.append((char) b);
                }
                users.add(sbName.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("users", users);
        Message message = Message.obtain();
        message.what = USERS;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * True from accept until this side closes the client socket. A peer that disconnects still
     * counts as connected until run() ends and calls closeConnection.
     */
    public boolean isConnected() {
        return clientSocket != null && !clientSocket.isClosed();
    }

    public void closeConnection() {
        if (clientSocket != null && !clientSocket.isClosed())
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void run() {
        try {
            // Blocks until one client connects. Each thread serves one connection only, and the
            // listener is left open for a later instance.
            clientSocket = serverSocket.accept();
            InputStream inn = clientSocket.getInputStream();
            DataInputStream in = new DataInputStream(inn);
            handler.sendEmptyMessage(READY);
            while (true) {
                // Blocks for the next type byte; at end of stream readByte throws EOFException,
                // which is how the loop normally ends.
                byte typ = in.readByte();
                Log.w("NotifyServer", "NotifyServer comeform :" +typ);
                switch (typ) {
                    case LOGIN:
                        handleLogin(in);
                        break;
                    case LOGOUT:
                        handleLogout(in);
                        break;
                    case USERS:
                        handleUserList(in);
                        break;
                    case CALL_INCOMING:
                        Log.w("NotifyServer", "NotifyType.CALL_INCOMING");
                        handleIncomingCall(in);
                        break;
                    case 5:
                        sendEvent(5);
                        break;
                    case 6:
                        handleAck(in);
                        break;
                    case 7:
                        sendEvent(7);
                        break;
                    case 8:
                        sendEvent(8);
                        break;
                    case MSG_START_SESSION:
                        handleStartSession(in);
                        break;
                    case 10:
                        sendEvent(10);
                        break;
                    case CALL_FAILED:
                        Log.w("NotifyServer", "NotifyType.CALL_FAILED");
                        handleCallFailed(in);
                        break;
                    case AUDIO:
                        handleAudio(in);
                        break;
                    case 101:
                        handleCallEvent(101, in);
                        break;
                    case 102:
                        handleCallEvent(102, in);
                        break;
                    case 103:
                        handleCallEvent(103, in);
                        break;
                    case 104:
                        handleCallEvent(104, in);
                        break;
                    // Unknown type bytes are ignored and no body is read for them.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("NotifyServer", "This Voip NotifyServer has a problem to close:"+e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            // Sent on every exit path, so the handler sees READY both when the link opens and when
            // it drops. When status checks run, VoipSdk then finds isConnected false and builds a
            // new server.
            handler.sendEmptyMessage(READY);
            closeConnection();}
    }
}
