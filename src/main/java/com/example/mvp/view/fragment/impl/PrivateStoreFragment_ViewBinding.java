/*
 * Binds the views of a PrivateStoreFragment's layout to its fields and wires two of them to its
 * click handler, then undoes both in unbind. The constructor looks up each view by id in the
 * source view, casts it to the field's type, and attaches debouncing listeners that both call
 * onViewClicked. The two clickable views are also kept here, so unbind can still remove their
 * listeners after the fragment's fields are cleared. unbind may run only once after construction;
 * a second call throws.
 */
package com.example.mvp.view.fragment.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.EditText.ClearEditText;
import com.ljs.sxt.R;

public class PrivateStoreFragment_ViewBinding implements Unbinder {
  private PrivateStoreFragment target;

  /**
   * Kept apart from target.btnLogin so that unbind can still reach this view after it has nulled
   * the fragment's field.
   */
  private View btnLoginView;

  private View btnObtainAuthCodeView;

  @UiThread
  public PrivateStoreFragment_ViewBinding(final PrivateStoreFragment target, View source) {
    this.target = target;

    View view;
    target.llLogin = Utils.findRequiredViewAsType(source, R.id.llLogin, "field 'llLogin'", LinearLayout.class);
    // Throws if the layout has no view with this id; the message names both the field and the
    // handler that need it.
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap reaches
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnObtainAuthCode, "field 'btnObtainAuthCode' and method 'onViewClicked'");
    // Cast as a TextView, not a Button; both listeners call the same onViewClicked, so the handler
    // must tell them apart by v's id.
    target.btnObtainAuthCode = Utils.castView(view, R.id.btnObtainAuthCode, "field 'btnObtainAuthCode'", TextView.class);
    btnObtainAuthCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etAuthCode = Utils.findRequiredViewAsType(source, R.id.etAuthCode, "field 'etAuthCode'", EditText.class);
    target.cetPhoneNumber = Utils.findRequiredViewAsType(source, R.id.cetPhoneNumber, "field 'cetPhoneNumber'", ClearEditText.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    target.commodityRecyclerView = Utils.findRequiredViewAsType(source, R.id.commodityRecyclerView, "field 'commodityRecyclerView'", RecyclerView.class);
    target.acivEmpty = Utils.findRequiredViewAsType(source, R.id.acivEmpty, "field 'acivEmpty'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateStoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind fails the check above instead of running
    // again.
    this.target = null;

    target.llLogin = null;
    target.btnLogin = null;
    target.btnObtainAuthCode = null;
    target.etAuthCode = null;
    target.cetPhoneNumber = null;
    target.rlContent = null;
    target.commodityRecyclerView = null;
    target.acivEmpty = null;

    // Removing the listeners drops each view's reference to its anonymous listener, which holds
    // the fragment.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnObtainAuthCodeView.setOnClickListener(null);
    btnObtainAuthCodeView = null;
  }
}
