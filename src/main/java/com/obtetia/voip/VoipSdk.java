/*
 * Singleton bridge between the Android app and the native voip library. Java methods call native
 * functions, and the native side reports back over a local socket read by NotifyServer, which in
 * turn calls feedPlayback, startSession, startCall and statusReport here. Construction starts the
 * notify server before native init, and a Timer repeats the current non-zero state every 10
 * seconds. When requested, a Handler task also checks every 10 seconds that the notify connection
 * is live and rebuilds the session if not. Captured audio enters through write to
 * deliverAudioData, and received audio goes to the playback thread.
 */
package com.obtetia.voip;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class VoipSdk implements AudioSink {

    static {
        // Loads the native library when the class is initialised, before any native method can be
        // called.
        System.loadLibrary("voip");
    }


    /**
     * Written by NotifyServer's thread and by callers, and read by the Timer thread, which
     * re-reports it while it is non-zero.
     */
    public int callState=0; //0下线，1在线，2在通信

    private NotifyServer notifyServer;
    private AudioCaptureThread captureThread ;//录音线程
    private AudioPlaybackThread playbackThread; //播放线程
    private Context context;
    private static VoipSdk instance;
    private Handler handler;
    private String serverHost;
    private int serverPort;
    private String logPath;


    /**
     * 初始化本地对讲SDK
     * @param context 上下文对象
     * @param handler 接收通知消息的 Handler
     * @param rootPath 本地目录根路径
     * @param serverHost 服务地址
     * @param serverPort 服务端口
     */
    private VoipSdk(Context context,Handler handler,File rootPath,String serverHost,int serverPort,boolean startReportStatus){
        this.context=context;
        this.serverHost=serverHost;
        this.serverPort=serverPort;
        this.handler=handler;
        // With a root path, the native log goes to rootPath/voipLog/log.txt and the directory is
        // created if missing; without one, logPath is empty.
        if (rootPath != null) {
            logPath =rootPath.toString()+"/voipLog";
            File appDir = new File(logPath);
            if (!appDir.exists()  && !appDir.isDirectory()) {
                appDir.mkdir();
            }
            logPath=appDir.toString()+"/log.txt";
        }else {
            logPath="";
        }
        // Runs before the delayed task is scheduled, so the first connection check comes 10
        // seconds after construction.
        initSession();

        if (startReportStatus)
            handler.postDelayed(statusReportTask,10*1000);
    }


    /**
     * Tears down any previous session (native destroy, client socket, timer) and builds a new one.
     * If the loopback port cannot be bound, it returns with sessionStarted false and with no timer
     * and no notify server, so the next check calls it again.
     */
    private void initSession() {
        if (notifyServer!=null) {
            this.destroy();
            notifyServer.closeConnection();
            notifyServer = null;
        }
        if (statusTimer!=null){
            statusTimer.cancel();
            statusTimer=null;
        }
        try {
            notifyServer=new NotifyServer(handler);
        }catch (IOException e){
            e.printStackTrace();
            Log.e("VoipSsdk","10086 port is occupied");
            sessionStarted=false;
            return;
        }
        // The listener was bound in the constructor, so it already exists when native init runs
        // and the native side connects.
        notifyServer.start();
        init(serverHost,serverPort,logPath);
        sessionStarted=true;
        statusTimer=new Timer();
        // First report after 1 second, then every 10 seconds; nothing is sent while offline (state
        // 0).
        statusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (callState!=0) {
                    statusReport(callState);
                }
            }
        },1000,10000);
    }



    /**
     * Synchronized together with isSessionReady, so a rebuild and a readiness query do not
     * interleave.
     */
    private synchronized void checkNotifyServer(){
        if (!sessionStarted){
            initSession();
        }else if (notifyServer != null) {
            if (!notifyServer.isConnected()) {
                Log.e("VoipSsdk","Voip NotifyServer is not acceptable");
                initSession();
                Log.d("VoipSsdk","restart NotifyServer");
            }else
                Log.d("VoipSsdk","Voip NotifyServer is service");
        }
    }
    /**
     * Posts itself again after each check, giving a repeating 10-second loop on the handler's
     * thread.
     */
    private Runnable statusReportTask=new Runnable() {
        @Override
        public void run() {
            checkNotifyServer();
            handler.postDelayed(statusReportTask,10*1000);
        }
    };
    private boolean sessionStarted;
    private Timer statusTimer;


    /**
     * @return 当前 VoipSdk 实例
     */
    static VoipSdk getInstance() {
        // Throws NullPointerException with a message if create has not run yet; NotifyServer goes
        // through this for every SDK call it makes.
        Objects.requireNonNull(instance,"语音平台SDK 未初始化");
        return instance;
    }

    /**
     * 初始化VoipSdk
     * @param context 上下文对象
     * @param handler 接收通知消息的 Handler
     * @param rootPath 文件保存根路径
     * @param hostname 服务地址
     * @param port 通讯端口
     * @return VoipSdk
     */
    public static VoipSdk create(Context context, Handler handler, File rootPath, String hostname,
                                 int port, boolean startReportStatus) {
        // Double-checked creation; later calls return the first instance and ignore their
        // arguments.
        if (instance == null) {
            synchronized (VoipSdk.class) {
                if (instance == null) {
                    instance = new VoipSdk(context,handler, rootPath, hostname, port, startReportStatus);
                }
            }
        }
        return instance;
    }

    /**
     * Called by the capture thread with recorded audio, which goes straight to the native side.
     */
    @Override
    public void write(byte[] buf, int offset, int size) {
        deliverAudioData(buf, offset, size);
    }

    /**
     * Reports and stores the online state right after the native login call, without waiting for
     * the LOGIN notification.
     */
    public void loginAndReport(String userName, String password){
        login(userName,password);
        statusReport(1);
        callState=1;
    }

    public synchronized boolean isSessionReady(){
        return sessionStarted&&(notifyServer!=null)&&(notifyServer.isConnected());
    }

    /**
     * Needs startCall to have created playbackThread. Only the size is passed on, and NotifyServer
     * always uses offset 0.
     */
    public void feedPlayback(byte[] pcm, int offset, int size) {
        playbackThread.addPcm2(pcm, size);
    }

    /**
     * Creates new capture and playback threads on each call and routes capture output back into
     * write. NotifyServer calls this right after startSession.
     */
    public void startCall() {
        captureThread=new AudioCaptureThread();
        playbackThread = new AudioPlaybackThread(context);
        captureThread.setSink(this);
        captureThread.start();
        playbackThread.start();
        callState=2;
        statusReport(2);
    }

    /**
     * Asks both threads to stop, ends the native session, and returns the state to online (1).
     */
    public void stopCall() {
        if (captureThread!=null)
            captureThread.requestStop();
        if (playbackThread != null) {
            playbackThread.requestStop();
        }
        endSession();
        callState=1;
        statusReport(1);
    }



    /*******************
     * 以下是C++ JNI 底层对接接口函数
     ******************/

    /**
     * 1. 初始化
     * @param ip 服务器地址
     * @param port 服务器端口
     * @param path 日志 log 路径 为空 字符 ""
     */
    private native void init(String ip, int port, String path);

    public native void deliverAudioData(byte[] buf, int offset, int size);

    /**
     * 2. 初始化呼叫（会话）状态
     */
    public native void startSession();

    /**
     * 3. 退出会话
     */
    public native void endSession();

    /**
     * 4. 登录
     * @param userId 用户id
     * @param userName 用户名称
     */
    public native void login(String userId, String userName);

    /**
     * 5. 退出登录
     */
    public native void logout();

    /**
     * 6. 更新用户列表
     */
    public native void updateUserList();

    /**
     * 7. 销毁，释放资源
     */
    public native void destroy();

    /**
     * 8. 呼叫
     * @param callUserId 被叫用户id
     */
    public native int voiceCall(String callUserId);

    /**
     * 10. 拒绝通话请求
     */
    public native void rejectCall();

    /**
     * 11. 取消
     */
    public native void cancelCall();

    /**
     * 12. 同意通话请求
     */
    public native void agreeCall();

    /**
     * 13. 退出语音呼叫
     */
    public native void quitVoiceCall();

    /**
     * 状态上报 0离线，1在线，2通信
     */
    public native void statusReport(int state);
}
