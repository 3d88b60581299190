/*
 * Binds the login and register layout to LoginRegisterActivity's fields and sends commit-button
 * clicks to its argument-free onClick(). Each view is looked up by id and must exist with the
 * expected type, or the lookup throws. Only the commit button gets a listener, so it is the only
 * view kept in this class for unbind to detach. unbind nulls every bound field and may be called
 * once; a second call throws.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class LoginRegisterActivity_ViewBinding implements Unbinder {
  private LoginRegisterActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's btnCommit field is cleared.
   */
  private View viewBtnCommit;

  @UiThread
  public LoginRegisterActivity_ViewBinding(final LoginRegisterActivity target, View source) {
    this.target = target;

    View view;
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.etAccount, "field 'etAccount'", EditText.class);
    target.llAccount = Utils.findRequiredViewAsType(source, R.id.llAccount, "field 'llAccount'", LinearLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.llPassword = Utils.findRequiredViewAsType(source, R.id.llPassword, "field 'llPassword'", LinearLayout.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.etConfirmPassword, "field 'etConfirmPassword'", EditText.class);
    target.llConfirmPassword = Utils.findRequiredViewAsType(source, R.id.llConfirmPassword, "field 'llConfirmPassword'", LinearLayout.class);
    // Looked up as a plain View because it serves both as the btnCommit field and as the click
    // source.
    view = Utils.findRequiredView(source, R.id.btnCommit, "field 'btnCommit' and method 'onClick'");
    target.btnCommit = Utils.castView(view, R.id.btnCommit, "field 'btnCommit'", Button.class);
    viewBtnCommit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The target's onClick takes no view, so the clicked view is not passed on.
        target.onClick();
      }
    });
    target.llLoginAndRegister = Utils.findRequiredViewAsType(source, R.id.llLoginAndRegister, "field 'llLoginAndRegister'", LinearLayout.class);
    target.tvBackupInfo = Utils.findRequiredViewAsType(source, R.id.tvBackupInfo, "field 'tvBackupInfo'", TextView.class);
    target.llBackup = Utils.findRequiredViewAsType(source, R.id.llBackup, "field 'llBackup'", LinearLayout.class);
    // The ScrollView is bound like the other fields but receives no listener here.
    target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginRegisterActivity target = this.target;
    // Prevents unbinding twice; the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.llAccount = null;
    target.etPassword = null;
    target.llPassword = null;
    target.etConfirmPassword = null;
    target.llConfirmPassword = null;
    target.btnCommit = null;
    target.llLoginAndRegister = null;
    target.tvBackupInfo = null;
    target.llBackup = null;
    target.sv = null;

    // Detaching the listener drops the captured activity reference held by the debounced listener.
    viewBtnCommit.setOnClickListener(null);
    viewBtnCommit = null;
  }
}
