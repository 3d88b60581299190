/*
 * Binds PushSetupActivity's web view and setup button from the source view and routes button
 * clicks to its onViewClicked method through a debouncing listener. unbind clears the target's
 * view fields and detaches that listener; the target reference is nulled first, so a second unbind
 * throws.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class PushSetupActivity_ViewBinding implements Unbinder {
  private PushSetupActivity target;

  /**
   * Kept so unbind can still reach the button and remove its click listener after target.btnSetup
   * has been set to null.
   */
  private View btnSetupView;

  @UiThread
  public PushSetupActivity_ViewBinding(final PushSetupActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btnSetup, "field 'btnSetup' and method 'onViewClicked'");
    target.btnSetup = Utils.castView(view, R.id.btnSetup, "field 'btnSetup'", Button.class);
    btnSetupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PushSetupActivity target = this.target;
    // target is nulled by the first unbind, so a repeated call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.btnSetup = null;

    btnSetupView.setOnClickListener(null);
    btnSetupView = null;
  }
}
