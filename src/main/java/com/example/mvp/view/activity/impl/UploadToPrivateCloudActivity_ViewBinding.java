/*
 * Binds the server prompt text and the server list of UploadToPrivateCloudActivity from its
 * layout. findRequiredViewAsType fails if a view is missing or of another type.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class UploadToPrivateCloudActivity_ViewBinding implements Unbinder {
    private UploadToPrivateCloudActivity target;

    @UiThread
    public UploadToPrivateCloudActivity_ViewBinding(
            UploadToPrivateCloudActivity target, View source) {
        this.target = target;

        target.tvSelectServer = Utils.findRequiredViewAsType(source, R.id.tvSelectServer, "field 'tvSelectServer'", TextView.class);
        target.serverListRecyclerView = Utils.findRequiredViewAsType(source, R.id.serverListRecyclerView, "field 'serverListRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UploadToPrivateCloudActivity target = this.target;
        // Nulling target on the first unbind makes any later call throw. The view fields are
        // cleared so the activity keeps no stale views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvSelectServer = null;
        target.serverListRecyclerView = null;
    }
}
