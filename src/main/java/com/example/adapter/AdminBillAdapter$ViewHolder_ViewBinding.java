/*
 * Looks up the five text views and the handle button of an admin bill row and stores them in
 * AdminBillAdapter.ViewHolder, then clears them on unbind. AdminBillAdapter.ViewHolder attaches
 * its click listener to btnHandle right after binding, so this constructor must fill that field
 * first.
 */
package com.example.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class AdminBillAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AdminBillAdapter.ViewHolder target;

  @UiThread
  public AdminBillAdapter$ViewHolder_ViewBinding(AdminBillAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tvOrderNo, "field 'tvOrderNo'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tvOrderTime, "field 'tvOrderTime'", TextView.class);
    target.tvOrderCount = Utils.findRequiredViewAsType(source, R.id.tvOrderCount, "field 'tvOrderCount'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tvRemark, "field 'tvRemark'", TextView.class);
    // btnHandle is cast to Button; the holder registers itself as its click listener once this
    // returns.
    target.btnHandle = Utils.findRequiredViewAsType(source, R.id.btnHandle, "field 'btnHandle'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdminBillAdapter.ViewHolder target = this.target;
    // Guards against a second unbind, since the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrderNo = null;
    target.tvOrderTime = null;
    target.tvOrderCount = null;
    target.tvStatus = null;
    target.tvRemark = null;
    target.btnHandle = null;
  }
}
