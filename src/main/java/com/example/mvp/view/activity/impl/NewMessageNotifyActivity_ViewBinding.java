/*
 * Binds the sound and vibration switches of NewMessageNotifyActivity, and sets both fields back to
 * null on unbind.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class NewMessageNotifyActivity_ViewBinding implements Unbinder {
  private NewMessageNotifyActivity target;

  @UiThread
  public NewMessageNotifyActivity_ViewBinding(NewMessageNotifyActivity target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks that switch or the view there is not a Switch.
    target.soundSwitch = Utils.findRequiredViewAsType(source, R.id.soundSwitch, "field 'soundSwitch'", Switch.class);
    target.vibrationSwitch = Utils.findRequiredViewAsType(source, R.id.vibrationSwitch, "field 'vibrationSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMessageNotifyActivity target = this.target;
    // Unbinding twice throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.soundSwitch = null;
    target.vibrationSwitch = null;
  }
}
