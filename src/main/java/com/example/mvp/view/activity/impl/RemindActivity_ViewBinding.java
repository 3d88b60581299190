/*
 * Finds the required list view and container layout for RemindActivity and assigns them to its
 * fields; the lookup throws if either view is absent from the source. unbind clears both fields
 * and the target, so a repeated unbind throws IllegalStateException instead of running twice.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.AbsListView.WrapContentListView;
import com.ljs.sxt.R;

public class RemindActivity_ViewBinding implements Unbinder {
  private RemindActivity target;

  @UiThread
  public RemindActivity_ViewBinding(RemindActivity target, View source) {
    this.target = target;

    target.wclvSubServers = Utils.findRequiredViewAsType(source, R.id.wclvSubServers, "field 'wclvSubServers'", WrapContentListView.class);
    target.llSubServers = Utils.findRequiredViewAsType(source, R.id.llSubServers, "field 'llSubServers'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wclvSubServers = null;
    target.llSubServers = null;
  }
}
