/*
 * Binds the required autoClearSwitch view into ChatsClearSchedulerActivity and nulls it again in
 * unbind. A second unbind throws because target is already null.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ChatsClearSchedulerActivity_ViewBinding implements Unbinder {
  private ChatsClearSchedulerActivity target;

  @UiThread
  public ChatsClearSchedulerActivity_ViewBinding(ChatsClearSchedulerActivity target, View source) {
    this.target = target;

    // Fails at bind time if the layout has no autoClearSwitch or that view is not a Switch.
    target.autoClearSwitch = Utils.findRequiredViewAsType(source, R.id.autoClearSwitch, "field 'autoClearSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatsClearSchedulerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoClearSwitch = null;
  }
}
