/*
 * Binds DispenseActivity's root view, countdown button and logo from the given root view and
 * routes clicks on the button to the activity's onClick. The button view is kept separately so
 * unbind can remove its click listener after clearing the activity's fields.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class DispenseActivity_ViewBinding implements Unbinder {
  private DispenseActivity target;

  private View countDownView;

  @UiThread
  public DispenseActivity_ViewBinding(final DispenseActivity target, View source) {
    this.target = target;

    View view;
    target.dispenseRoot = Utils.findRequiredView(source, R.id.dispenseRoot, "field 'dispenseRoot'");
    // One lookup serves both the field and the click handler, so the error message names both if
    // the view is missing.
    view = Utils.findRequiredView(source, R.id.btnCountDown, "field 'btnCountDown' and method 'onClick'");
    target.btnCountDown = Utils.castView(view, R.id.btnCountDown, "field 'btnCountDown'", Button.class);
    countDownView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DispenseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dispenseRoot = null;
    target.btnCountDown = null;
    target.ivLogo = null;

    countDownView.setOnClickListener(null);
    countDownView = null;
  }
}
