/*
 * Binds the list view and the empty-state text of the SubServerFragment layout to its fields;
 * unbind clears both fields, and a second unbind throws IllegalStateException.
 */
package com.example.mvp.view.fragment.impl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

public class SubServerFragment_ViewBinding implements Unbinder {
  private SubServerFragment target;

  @UiThread
  public SubServerFragment_ViewBinding(SubServerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is not in the layout or the view has another type, so the
    // layout must contain both views.
    target.phsmSubServerListView = Utils.findRequiredViewAsType(source, R.id.phsmSubServerListView, "field 'phsmSubServerListView'", PinnedHeaderSwipeMenuListView.class);
    target.tvNoneAddedServer = Utils.findRequiredViewAsType(source, R.id.tvNoneAddedServer, "field 'tvNoneAddedServer'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubServerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phsmSubServerListView = null;
    target.tvNoneAddedServer = null;
  }
}
