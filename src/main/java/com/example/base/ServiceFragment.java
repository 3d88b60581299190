/*
 * Binds a fragment to a background chat service when its view is created and unbinds when the view
 * is destroyed. onViewCreated() builds a ServiceConnection that stores the service, flips the
 * bound flags, calls onServiceBound() and then runs the tasks queued through runWhenBound().
 * getBoundService() hands out the service only while binding is enabled and the connection is
 * live, and returns null otherwise. Subclasses opt out with shouldBindService() and choose the
 * target with getServiceClass().
 */
package com.example.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.service.smack.ChatServiceApi;
import com.example.service.smack.SmackServiceImpl;
import com.example.syim.service.ServiceRef;

import java.util.ArrayList;
import java.util.List;

import log.Logger2;

/**
 * 基于 Fragment 的子类，对其绑定不同的后台服务
 * 如 {@link SmackServiceImpl}
 */
public abstract class ServiceFragment<S extends ChatServiceApi> extends Fragment {
    private static final String TAG = ServiceFragment.class.getSimpleName();

    // Service
    protected boolean serviceBound = false;
    /**
     * Starts true so getBoundService() returns null until the first connection; the connection
     * callbacks always set the two flags as opposites.
     */
    protected boolean serviceUnbound = true;

    @Nullable
    private S service;

    private ServiceConnection serviceConnection;

    /**
     * Holds tasks waiting for the first or next connection; they are drained on connect and
     * discarded in onDestroyView().
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * 返回是否启用绑定后台服务的功能
     */
    public boolean shouldBindService() {
        // On by default, as for the screens; a subclass that needs no service returns false.
        return true;
    }

    /**
     * 返回已绑定的后台服务
     * 如需绑定后台，请使用 {@link #shouldBindService()}
     */
    @Nullable
    public ChatServiceApi getBoundService() {
        if (!this.shouldBindService()) {
            Logger2.error(TAG, "这个Fragment，没有要绑定 Service，如需绑定，" +
                    "请重写 isBindService() 方法，并返回 true");
            return null;
        }

        if (!this.serviceBound) {
            Logger2.error(TAG, "服务未绑定");
            return null;
        }

        if (this.serviceUnbound) {
            Logger2.error(TAG, "服务已解绑");
            return null;
        }

        return this.service;
    }

    /**
     * 服务已绑定（或不绑定服务）时立即执行，否则在 onServiceBound() 之后执行
     */
    public void runWhenBound(Runnable task) {
        // While binding is enabled but no connection is live yet, getBoundService() logs an error
        // during this check before the task is queued.
        if (!shouldBindService() || getBoundService() != null) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    protected Class<? extends ChatServiceApi> getServiceClass() {
        // 要绑定的后台服务类
        return ServiceRef.getServiceClass();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.shouldBindService()) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    serviceBound = true;
                    serviceUnbound = false;
                    // The unchecked cast requires the bound service to return a
                    // SmackServiceImpl.LocalBinder; any other binder throws ClassCastException
                    // here.
                    service = (S) ((SmackServiceImpl.LocalBinder) iBinder).getService();
                    onServiceBound();
                    // The queue is copied and emptied before the tasks run, so a task that touches
                    // pendingTasks cannot disturb the loop.
                    List<Runnable> tasks = new ArrayList<>(pendingTasks);
                    pendingTasks.clear();
                    for (Runnable task : tasks) {
                        task.run();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    serviceUnbound = true;
                    serviceBound = false;
                    onServiceUnbound();
                    // The flags change first, so getBoundService() already returns null inside
                    // onServiceUnbound().
                    service = null;
                }
            };
            Intent intent = new Intent(getContext(), this.getServiceClass());
            getContext().bindService(intent, serviceConnection, Context.BIND_IMPORTANT);
        }
    }

    protected void onServiceBound() {
        Logger2.debug(TAG, "已绑定服务：" + getClass());
    }

    protected void onServiceUnbound() {
        Logger2.debug(TAG, "服务已断开：" + getClass());
    }

    protected void onUnbindService() {
        Logger2.debug(TAG, "正准备去断开服务绑定：" + getClass());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued tasks are dropped so that none of them runs after the view is gone.
        pendingTasks.clear();
        // shouldBindService() must give the same answer here as in onViewCreated(), because
        // serviceConnection is only created there.
        if (this.shouldBindService()) {
            if (this.service != null) {
                this.onUnbindService();
            }
            getContext().unbindService(serviceConnection);
        }
    }
}
