/*
 * Binds the server-name TextView of ForwardServerAdapter's row holder: the constructor looks the
 * view up in the row by id and stores it in the holder, and unbind releases it.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ForwardServerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ForwardServerAdapter.ViewHolder target;

  @UiThread
  public ForwardServerAdapter$ViewHolder_ViewBinding(ForwardServerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForwardServerAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvServerName = null;
  }
}
