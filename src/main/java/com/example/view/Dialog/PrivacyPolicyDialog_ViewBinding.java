/*
 * ButterKnife binding for PrivacyPolicyDialog: the constructor stores the digest TextView and both
 * buttons in the dialog and routes button clicks to onViewClicked through debouncing listeners.
 * unbind can run once and nulls those fields and removes the listeners.
 */
package com.example.view.Dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class PrivacyPolicyDialog_ViewBinding implements Unbinder {
  private PrivacyPolicyDialog target;

  /**
   * Kept only so unbind can detach the listener.
   */
  private View btnDisagreeView;

  private View btnAgreeView;

  @UiThread
  public PrivacyPolicyDialog_ViewBinding(PrivacyPolicyDialog target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type throws an exception naming the field.
    target.tvPrivacyPolicyDigest = Utils.findRequiredViewAsType(source, R.id.tvPrivacyPolicyDigest, "field 'tvPrivacyPolicyDigest'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnDisagree, "field 'btnDisagree' and method 'onViewClicked'");
    target.btnDisagree = Utils.castView(view, R.id.btnDisagree, "field 'btnDisagree'", Button.class);
    btnDisagreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAgree, "field 'btnAgree' and method 'onViewClicked'");
    target.btnAgree = Utils.castView(view, R.id.btnAgree, "field 'btnAgree'", Button.class);
    btnAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyPolicyDialog target = this.target;
    // A second call throws rather than being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrivacyPolicyDigest = null;
    target.btnDisagree = null;
    target.btnAgree = null;

    // Detaching drops the listeners that capture the dialog, so the buttons no longer reference
    // it.
    btnDisagreeView.setOnClickListener(null);
    btnDisagreeView = null;
    btnAgreeView.setOnClickListener(null);
    btnAgreeView = null;
  }
}
