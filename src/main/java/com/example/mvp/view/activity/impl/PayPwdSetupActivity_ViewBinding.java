/*
 * Looks up PayPwdSetupActivity's seven annotated views in the source view and wires btnStartBind's
 * click to onViewClicked; unbind clears them again. Every lookup is required, so a layout that
 * lacks any of the ids fails in the constructor. Calling unbind a second time throws.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class PayPwdSetupActivity_ViewBinding implements Unbinder {
  private PayPwdSetupActivity target;

  /**
   * Only the button is kept here, because it is the only view with a click listener to remove in
   * unbind.
   */
  private View btnStartBindView;

  @UiThread
  public PayPwdSetupActivity_ViewBinding(PayPwdSetupActivity target, View source) {
    this.target = target;

    target.etOldPwd = Utils.findRequiredViewAsType(source, R.id.etOldPwd, "field 'etOldPwd'", EditText.class);
    target.llOldPwd = Utils.findRequiredViewAsType(source, R.id.llOldPwd, "field 'llOldPwd'", LinearLayout.class);
    target.etNewPwd = Utils.findRequiredViewAsType(source, R.id.etNewPwd, "field 'etNewPwd'", EditText.class);
    target.llNewPwd = Utils.findRequiredViewAsType(source, R.id.llNewPwd, "field 'llNewPwd'", LinearLayout.class);
    target.etAffirmPwd = Utils.findRequiredViewAsType(source, R.id.etAffirmPwd, "field 'etAffirmPwd'", EditText.class);
    target.llAffirmPwd = Utils.findRequiredViewAsType(source, R.id.llAffirmPwd, "field 'llAffirmPwd'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnStartBind, "field 'btnStartBind' and method 'onViewClicked'");
    target.btnStartBind = Utils.castView(view, R.id.btnStartBind, "field 'btnStartBind'", Button.class);
    btnStartBindView = view;
    // Repeated clicks in quick succession are filtered out, so a fast double tap does not run
    // validation and submission twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // onViewClicked takes no view argument, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayPwdSetupActivity target = this.target;
    // target is nulled before the fields are, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etOldPwd = null;
    target.llOldPwd = null;
    target.etNewPwd = null;
    target.llNewPwd = null;
    target.etAffirmPwd = null;
    target.llAffirmPwd = null;
    target.btnStartBind = null;

    // Removing the listener drops its reference to the target activity.
    btnStartBindView.setOnClickListener(null);
    btnStartBindView = null;
  }
}
