/*
 * Binds the rename screen's text field and hint label from the view hierarchy into the activity's
 * fields, failing if either is missing or has another type. unbind clears both, and a second call
 * throws because the first one nulls the stored target.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ServerNameActivity_ViewBinding implements Unbinder {
  private ServerNameActivity target;

  @UiThread
  public ServerNameActivity_ViewBinding(ServerNameActivity target, View source) {
    this.target = target;

    target.etServerName = Utils.findRequiredViewAsType(source, R.id.etServerName, "field 'etServerName'", EditText.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etServerName = null;
    target.tvHint = null;
  }
}
