/*
 * Connects a RetrieveAccountActivity to its layout. The constructor looks up the six views the
 * activity reads, stores them on its fields, and routes clicks on the confirm and get-code
 * controls to onViewClicked. unbind releases the fields, detaches both click listeners, and fails
 * if called twice.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.EditText.ClearEditText;
import com.ljs.sxt.R;

public class RetrieveAccountActivity_ViewBinding implements Unbinder {
  private RetrieveAccountActivity target;

  private View btnConfirmView;

  private View btnObtainAuthCodeView;

  @UiThread
  public RetrieveAccountActivity_ViewBinding(final RetrieveAccountActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source, and the quoted text names the
    // field in that error.
    view = Utils.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btnConfirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    // The debouncing listener drops rapid repeat clicks, so a fast double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnObtainAuthCode, "field 'btnObtainAuthCode' and method 'onViewClicked'");
    // The get-code control is cast to TextView to match the activity field, yet it shares the
    // confirm button's handler.
    target.btnObtainAuthCode = Utils.castView(view, R.id.btnObtainAuthCode, "field 'btnObtainAuthCode'", TextView.class);
    btnObtainAuthCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The text fields get no listeners here; the activity attaches its own watchers to the phone
    // and code fields in onCreate.
    target.etAuthCode = Utils.findRequiredViewAsType(source, R.id.etAuthCode, "field 'etAuthCode'", EditText.class);
    target.cetPhoneNumber = Utils.findRequiredViewAsType(source, R.id.cetPhoneNumber, "field 'cetPhoneNumber'", ClearEditText.class);
    target.cetNewPwd = Utils.findRequiredViewAsType(source, R.id.cetNewPwd, "field 'cetNewPwd'", ClearEditText.class);
    target.cetConfirmPwd = Utils.findRequiredViewAsType(source, R.id.cetConfirmPwd, "field 'cetConfirmPwd'", ClearEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RetrieveAccountActivity target = this.target;
    // Only the first unbind succeeds; later calls throw because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnConfirm = null;
    target.btnObtainAuthCode = null;
    target.etAuthCode = null;
    target.cetPhoneNumber = null;
    target.cetNewPwd = null;
    target.cetConfirmPwd = null;

    // The stored views exist only so their listeners can be removed here.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    btnObtainAuthCodeView.setOnClickListener(null);
    btnObtainAuthCodeView = null;
  }
}
