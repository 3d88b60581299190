/*
 * Binds the accountList ListView of an AccountManagerActivity from a source view and clears it
 * again; the constructor fills the field, unbind nulls it, and after that the binder cannot be
 * used again.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class AccountManagerActivity_ViewBinding implements Unbinder {
  private AccountManagerActivity target;

  @UiThread
  public AccountManagerActivity_ViewBinding(AccountManagerActivity target, View source) {
    this.target = target;

    target.accountList = Utils.findRequiredViewAsType(source, R.id.accountList, "field 'accountList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountManagerActivity target = this.target;
    // A second unbind finds target already null and throws, so each binder can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountList = null;
  }
}
