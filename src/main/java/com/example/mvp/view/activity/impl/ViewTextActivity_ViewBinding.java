/*
 * Binds ViewTextActivity's tvContent field to the view with id tvContent in the given source view,
 * and unbind clears the field again. A second unbind throws IllegalStateException because target
 * has already been set to null.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ViewTextActivity_ViewBinding implements Unbinder {
  private ViewTextActivity target;

  @UiThread
  public ViewTextActivity_ViewBinding(ViewTextActivity target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
  }
}
