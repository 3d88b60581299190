/*
 * Fills the five fields of RecentlySessionAdapter$TitleViewHolder from a title row, and nulls them
 * on unbind. Every lookup is required, so a layout without one of these ids fails when the row is
 * bound.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class RecentlySessionAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private RecentlySessionAdapter$TitleViewHolder target;

  @UiThread
  public RecentlySessionAdapter$TitleViewHolder_ViewBinding(
      RecentlySessionAdapter$TitleViewHolder target, View source) {
    this.target = target;

    // vDivideBar is bound as a plain View, so any widget type with this id is accepted.
    target.vDivideBar = Utils.findRequiredView(source, R.id.vDivideBar, "field 'vDivideBar'");
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
    target.ivServerStatus = Utils.findRequiredViewAsType(source, R.id.ivServerStatus, "field 'ivServerStatus'", ImageView.class);
    target.tvServerStatus = Utils.findRequiredViewAsType(source, R.id.tvServerStatus, "field 'tvServerStatus'", TextView.class);
    target.tvPrivateFile = Utils.findRequiredViewAsType(source, R.id.tvPrivateFile, "field 'tvPrivateFile'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentlySessionAdapter$TitleViewHolder target = this.target;
    // The target is nulled only after this check passes, so exactly one unbind succeeds for each
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vDivideBar = null;
    target.tvServerName = null;
    target.ivServerStatus = null;
    target.tvServerStatus = null;
    target.tvPrivateFile = null;
  }
}
