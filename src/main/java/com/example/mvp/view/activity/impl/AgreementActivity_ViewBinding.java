/*
 * Binds the agreement WebView into AgreementActivity from a source view; unbind clears that field
 * and throws if called again after the target was released.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class AgreementActivity_ViewBinding implements Unbinder {
  private AgreementActivity target;

  @UiThread
  public AgreementActivity_ViewBinding(AgreementActivity target, View source) {
    this.target = target;

    // Fails with the quoted description if the id is absent or the view is not a WebView.
    target.wbAgreement = Utils.findRequiredViewAsType(source, R.id.wbAgreement, "field 'wbAgreement'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wbAgreement = null;
  }
}
