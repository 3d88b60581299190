/*
 * Attaches a debouncing click listener to the rlHw and rlMi views, and both forward the clicked
 * view to onViewClicked so it can switch on the id. The views are kept in fields so unbind can
 * remove the listeners; a second unbind throws IllegalStateException because target is nulled
 * first.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class UnableReceiveMessagesInTimeActivity_ViewBinding implements Unbinder {
    private UnableReceiveMessagesInTimeActivity target;

    /**
     * No activity field is set for these rows, only click handlers, so these references are what
     * unbind uses to detach them.
     */
    private View rlHwView;

    private View rlMiView;

    @UiThread
    public UnableReceiveMessagesInTimeActivity_ViewBinding(UnableReceiveMessagesInTimeActivity target, View source) {
        this.target = target;

        rlHwView = Utils.findRequiredView(source, R.id.rlHw, "method 'onViewClicked'");
        rlHwView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        rlMiView = Utils.findRequiredView(source, R.id.rlMi, "method 'onViewClicked'");
        rlMiView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        rlHwView.setOnClickListener(null);
        rlHwView = null;
        rlMiView.setOnClickListener(null);
        rlMiView = null;
    }
}
