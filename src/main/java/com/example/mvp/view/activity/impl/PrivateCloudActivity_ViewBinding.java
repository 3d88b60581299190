/*
 * Binds the three views that PrivateCloudActivity declares with @BindView. The constructor finds
 * each one by id in the source view, checks its type and stores it straight into the activity's
 * package-visible field. unbind sets those fields and the held activity to null, and a second call
 * to unbind throws IllegalStateException.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class PrivateCloudActivity_ViewBinding implements Unbinder {
    private PrivateCloudActivity target;

    @UiThread
    public PrivateCloudActivity_ViewBinding(PrivateCloudActivity target, View source) {
        this.target = target;

        target.phsmFileSwipeMenuListView = Utils.findRequiredViewAsType(source,
                R.id.phsmFileSwipeMenuListView, "field 'phsmFileSwipeMenuListView'", PinnedHeaderSwipeMenuListView.class);
        target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tvEmptyList, "field 'tvEmptyList'", TextView.class);
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'smartRefreshLayout'", RefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivateCloudActivity target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phsmFileSwipeMenuListView = null;
        target.tvEmptyList = null;
        target.smartRefreshLayout = null;
    }
}
