/*
 * Binds BackupActivity's password field and start button from a source view and sends button
 * clicks to the activity's onClick through a debouncing listener. The button view is kept in
 * buttonView so that unbind can detach that listener after nulling the fields. A second unbind
 * throws.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class BackupActivity_ViewBinding implements Unbinder {
  private BackupActivity target;

  private View buttonView;

  @UiThread
  public BackupActivity_ViewBinding(BackupActivity target, View source) {
    this.target = target;

    target.etBackupPwd = Utils.findRequiredViewAsType(source, R.id.etBackupPwd, "field 'etBackupPwd'", EditText.class);
    View view;
    target.btnStartBackup = Utils.castView(view = Utils.findRequiredView(source, R.id.btnStartBackup, "field 'btnStartBackup' and method 'onClick'"), R.id.btnStartBackup, "field 'btnStartBackup'", Button.class);
    buttonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not start onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etBackupPwd = null;
    target.btnStartBackup = null;

    // Removing the listener stops later taps from reaching the captured target after the bindings
    // are cleared.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
