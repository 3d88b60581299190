/*
 * Butter Knife binding that fills the server list view and its container in
 * ForwardSelectionServerActivity, and clears both fields in unbind; it attaches no click handlers.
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

public class ForwardSelectionServerActivity_ViewBinding implements Unbinder {
  private ForwardSelectionServerActivity target;

  @UiThread
  public ForwardSelectionServerActivity_ViewBinding(ForwardSelectionServerActivity target,
      View source) {
    this.target = target;

    target.wclvSubServers = Utils.findRequiredViewAsType(source, R.id.wclvSubServers, "field 'wclvSubServers'", WrapContentListView.class);
    target.llSubServers = Utils.findRequiredViewAsType(source, R.id.llSubServers, "field 'llSubServers'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForwardSelectionServerActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wclvSubServers = null;
    target.llSubServers = null;
  }
}
