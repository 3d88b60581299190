/*
 * Binds each field of a row holder to its view inside the row's layout when the holder is
 * constructed, and clears those fields again in unbind. The constructor fills every field in one
 * pass. unbind drops the holder reference first and then nulls the holder's fields.
 */
package com.example.mvp.view.fragment.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class MainServerFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are bound; set to null by unbind, which is how a second unbind is
   * detected.
   */
  private MainServerFragment.ViewHolder target;

  @UiThread
  public MainServerFragment$ViewHolder_ViewBinding(MainServerFragment.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted text names the field in the error ButterKnife raises when the id is absent from
    // the row or has the wrong view type.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvExtra = Utils.findRequiredViewAsType(source, R.id.tvExtra, "field 'tvExtra'", TextView.class);
    target.tvFlag = Utils.findRequiredViewAsType(source, R.id.tvFlag, "field 'tvFlag'", TextView.class);
    target.vDividerLine = Utils.findRequiredView(source, R.id.vDividerLine, "field 'vDividerLine'");
    target.vDividerBar = Utils.findRequiredView(source, R.id.vDividerBar, "field 'vDividerBar'");
    target.vFlag = Utils.findRequiredView(source, R.id.vFlag, "field 'vFlag'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainServerFragment.ViewHolder target = this.target;
    // Calling unbind twice fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.tvExtra = null;
    target.tvFlag = null;
    target.vDividerLine = null;
    target.vDividerBar = null;
    target.vFlag = null;
  }
}
