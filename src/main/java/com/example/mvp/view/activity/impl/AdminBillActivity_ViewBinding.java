/*
 * Binds AdminBillActivity's empty-state image, bill list and refresh layout from a source view;
 * unbind releases all three field references so the activity no longer holds them.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class AdminBillActivity_ViewBinding implements Unbinder {
  private AdminBillActivity target;

  @UiThread
  public AdminBillActivity_ViewBinding(AdminBillActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is missing from source or the
    // view found is of another type.
    target.acivEmpty = Utils.findRequiredViewAsType(source, R.id.acivEmpty, "field 'acivEmpty'", ImageView.class);
    target.rvBill = Utils.findRequiredViewAsType(source, R.id.rvBill, "field 'rvBill'", RecyclerView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdminBillActivity target = this.target;
    // Guards against a second unbind; target is nulled first, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acivEmpty = null;
    target.rvBill = null;
    target.smartRefreshLayout = null;
  }
}
