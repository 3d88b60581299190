/*
 * A base activity that, when shouldBindService is true, binds in onCreate to the service class
 * from getServiceClass and unbinds in onDestroy. It can start the service before binding. Tasks
 * passed to runWhenBound before the connection wait in a queue. They run in order after the
 * onServiceBound hook. When isLockEnabled is true, onCreate creates a LockScreenManager, which
 * receives the start, resume, pause and stop callbacks and is released in onDestroy. By default,
 * binding and the lock check both follow requiresLogin, which returns true.
 */
package com.example.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.example.service.smack.ChatServiceApi;
import com.example.service.smack.SmackServiceImpl;
import com.example.syim.service.ServiceRef;

import java.util.ArrayList;
import java.util.List;

import app.common.LoginLimiter;
import lock.LockChecker;
import lock.LockScreenManager;
import log.Logger2;

/**
 * 绑定后台聊天服务的 Activity，如 {@link SmackServiceImpl}
 * 服务绑定后回调 onServiceBound()，并执行 runWhenBound() 暂存的任务；
 * isLockEnabled() 为真时由 LockScreenManager 负责锁屏检查
 */
public abstract class ServiceActivity<S extends ChatServiceApi> extends AppCompatActivity implements LockChecker {
    private static final String TAG = ServiceActivity.class.getSimpleName();

    private S chatService;
    private ServiceConnection serviceConnection;
    private boolean serviceBound;
    /**
     * Holds tasks until the service connects. onDestroy clears it, so tasks queued before any
     * connection are dropped.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();
    private LockScreenManager lockScreenManager;
    private boolean foreground;

    // 是否绑定后台服务：需要已登录账户的界面默认绑定
    public boolean shouldBindService() {
        return requiresLogin();
    }

    // 绑定前是否先启动后台服务
    public boolean isServiceRequired() {
        return false;
    }

    // 是否需要已登录的账户
    public boolean requiresLogin() {
        return true;
    }

    // 是否启用锁屏检查
    @Override
    public boolean isLockEnabled() {
        return requiresLogin();
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean canShowTopSnackBar() {
        return true;
    }

    public S getChatService() {
        return chatService;
    }

    public boolean isServiceBound() {
        // Needs both the flag and the reference. Both are false or null after a disconnect or
        // destroy.
        return serviceBound && chatService != null;
    }

    /**
     * 服务已绑定（或不绑定服务）时立即执行，否则在 onServiceBound() 之后执行
     */
    public void runWhenBound(Runnable task) {
        // The task runs at once on the calling thread when the service is bound, or when this
        // activity does not bind at all.
        if (isServiceBound() || !shouldBindService()) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    // 服务绑定成功
    protected void onServiceBound() {
    }

    // 服务意外断开
    protected void onServiceUnbound() {
    }

    // 即将解除服务绑定
    protected void onUnbindService() {
    }

    public void releaseLock() {
        // Marks the login as verified in LoginLimiter. When the lock check is disabled, only the
        // limiter is changed.
        LoginLimiter.getInstance().setVerified(true);
        if (lockScreenManager != null) {
            lockScreenManager.clearChecking();
        }
    }

    protected Class<? extends ChatServiceApi> getServiceClass() {
        return ServiceRef.getServiceClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock manager exists only if isLockEnabled is true at create time; every later
        // lifecycle call checks it for null.
        if (isLockEnabled()) {
            lockScreenManager = new LockScreenManager(this, this);
        }
        if (shouldBindService()) {
            Intent intent = new Intent(this, getServiceClass());
            // A started service keeps running after unbinding; a service that is only bound stops
            // when the last client unbinds.
            if (isServiceRequired()) {
                startService(intent);
            }
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    // The binder must be SmackServiceImpl.LocalBinder. The result is cast to S
                    // without a type check.
                    chatService = (S) ((SmackServiceImpl.LocalBinder) iBinder).getService();
                    serviceBound = true;
                    Logger2.debug(TAG, "已绑定服务：" + getClass());
                    onServiceBound();
                    // Copies the queue and clears it, then runs the copy. The loop works on a
                    // snapshot that later changes to pendingTasks cannot affect.
                    List<Runnable> tasks = new ArrayList<>(pendingTasks);
                    pendingTasks.clear();
                    for (Runnable task : tasks) {
                        task.run();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The flag is cleared before onServiceUnbound, so isServiceBound is false
                    // inside that hook while chatService is still set. The reference is cleared
                    // after the hook.
                    serviceBound = false;
                    Logger2.debug(TAG, "服务已断开：" + getClass());
                    onServiceUnbound();
                    chatService = null;
                }
            };
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lockScreenManager != null) {
            lockScreenManager.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        if (lockScreenManager != null) {
            lockScreenManager.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
        if (lockScreenManager != null) {
            lockScreenManager.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lockScreenManager != null) {
            lockScreenManager.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            // onUnbindService runs only while the service is still connected, so the subclass can
            // still use it there.
            if (isServiceBound()) {
                onUnbindService();
            }
            // Unbinds whenever a connection object exists, even after an unexpected disconnect.
            unbindService(serviceConnection);
            serviceConnection = null;
            serviceBound = false;
            chatService = null;
        }
        pendingTasks.clear();
        if (lockScreenManager != null) {
            lockScreenManager.release();
            lockScreenManager = null;
        }
    }
}
