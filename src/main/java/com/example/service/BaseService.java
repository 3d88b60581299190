/*
 * Base class for the app's long-running services. onCreate sets up foreground mode on Android O
 * and later, a cached thread pool, a database HandlerThread, a serial work HandlerThread, a
 * ServiceHandler that forwards messages to onServiceMessage, and the message sound. Subclasses
 * supply onServiceMessage and interceptMessage. onDestroy shuts down the pool, quits both loopers
 * and releases the sound pool. alertUser weighs the ringer mode against the reminder settings to
 * choose between sound and vibration.
 */
package com.example.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ljs.sxt.R;

import app.common.MessageRemindManager;
import app.common.NotificationHelper;
import log.Logger2;
import app.util.VibratorHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.util.Log;

public abstract class BaseService extends Service {
    private static final String logTag = BaseService.class.getSimpleName();

    /**
     * 通过弱引用把消息转交给Service处理。
     */
    private static class ServiceHandler extends Handler {
        /**
         * The weak reference keeps a message still queued after the service is gone from holding
         * the service in memory; such messages are logged and dropped.
         */
        private WeakReference<BaseService> serviceRef;

        ServiceHandler(BaseService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseService service = serviceRef.get();
            if (service == null) {
                super.handleMessage(msg);
                Logger2.error(logTag, "BaseService 已被回收");
                return;
            }

            service.onServiceMessage(msg);
        }
    }

    /**
     * 供子类实现具体业务逻辑的消息处理入口
     *
     * @param msg Handler消息
     */
    protected abstract void onServiceMessage(Message msg);

    /**
     * 子类实现此方法决定工作线程的消息是否需要拦截，
     * 返回true则拦截，不再交给Handler默认处理。
     * 主要给子类提供自己提前处理事件的机会。
     *
     * @param msg the message sent to this Handler.
     */
    protected abstract boolean interceptMessage(android.os.Message msg);

    @Override
    public void onCreate() {
        super.onCreate();

        // 设置常驻通知
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a started foreground service must call startForeground soon
            // after it starts. The same id 257 is used again in onStartCommand, so the one running
            // notification is replaced, not duplicated.
            startForeground(257, NotificationHelper.getInstance(this).buildRunningNotification());
        }

        // 多线程处理
        executor = Executors.newCachedThreadPool();

        // 初始化服务数据处理线程
        HandlerThread databaseThread = new HandlerThread(getClass().getName() + "_DatabaseHandlerThread");
        databaseThread.start();
        // A plain Handler: Runnables posted to it run one after another on the database thread.
        databaseHandler = new Handler(databaseThread.getLooper());

        // 初始化工作线程，串行任务执行者
        HandlerThread workHandlerThread = new HandlerThread(getClass().getName() + "_WorkHandlerThread");
        workHandlerThread.start();

        // Each message on the work thread goes to interceptMessage first. Only when that returns
        // false does the default Handler handling run, and for a plain Handler that does nothing
        // with the message.
        workHandler = new Handler(workHandlerThread.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (!interceptMessage(msg)) {
                    super.handleMessage(msg);
                }
            }
        };

        // Created without a Looper, the handler binds to the thread running onCreate, which is the
        // main thread for a Service.
        serviceHandler = new ServiceHandler(this);
        // 初始化声音池
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
        soundIds = new HashMap<>();
        initSounds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 释放多线程
        executor.shutdown();
        // quit drops messages still queued on the database and work threads, so pending work is
        // not run after destroy.
        databaseHandler.getLooper().quit();
        workHandler.getLooper().quit();
        // 释放声音池
        soundPool.release();
        soundIds.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(257, NotificationHelper.getInstance(this).buildRunningNotification());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /********************************** 音频播放 ********************************************/
    private SoundPool soundPool;
    private Map<Integer, Integer> soundIds;
    public int defaultTimeout = 60;

    private void initSounds() {
        // 初始化声音
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                Log.d(logTag, "Sound LoadComplete, sampleId=" + sampleId);
            }
        });

        // The map key is the raw resource id and the value is the sample id SoundPool returns;
        // playSound looks that sample id up.
        soundIds.put(R.raw.msg, soundPool.load(this, R.raw.msg, 1));
    }

    protected boolean isRingerNormal() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 获取AudioManager

        // Only RINGER_MODE_NORMAL counts here, so vibrate mode returns false.
        if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {// 如果不是正常模式
            return false;
        }

        return true;
    }

    protected boolean isRingerSilent() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 获取AudioManager

        if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {// 如果不是静默模式
            return false;
        }

        return true;
    }

    public void playSound() {
        // Sound plays only when NotificationHelper allows notifying. Errors from play are caught
        // and printed, so a failed sound does not stop the caller.
        if (!NotificationHelper.getInstance(this).canNotify()) {
            return;
        }

        try {
            soundPool.play(soundIds.get(R.raw.msg), 1, 1, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按铃声模式和提醒设置播放提示音、震动
    public void alertUser() {
        // Example: in vibrate ringer mode with both settings on, the sound is skipped because the
        // mode is not normal, but vibration runs because the mode is not silent. In silent mode
        // neither runs.
        if (isRingerNormal() && MessageRemindManager.getInstance().isSoundEnabled()) {//手机上设置为正常模式下,播放声音
            playSound();
        }

        if (!isRingerSilent() && MessageRemindManager.getInstance().isVibrationEnabled()) {//非静音模式下
            vibrate();
        }
    }

    protected void vibrate() {
        VibratorHelper.getInstance().vibrateDefault();
    }

    //==========================多线程==========================
    protected ExecutorService executor;

    protected Handler workHandler;//工作线程
    protected Handler databaseHandler;
    protected Handler serviceHandler;

}
