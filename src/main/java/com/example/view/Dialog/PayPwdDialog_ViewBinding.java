/*
 * ButterKnife binding for PayPwdDialog. Its constructor looks up each annotated view in the given
 * root, casts it to the field's type and stores it in the dialog. It also attaches click listeners
 * that call onViewClicked. unbind undoes this once, nulling the dialog's fields and detaching the
 * listeners; the four clickable views are kept here so that can be done.
 */
package com.example.view.Dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class PayPwdDialog_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; unbind uses null to detect a second call.
   */
  private PayPwdDialog target;

  /**
   * Held only so unbind can remove the click listener.
   */
  private View acivCloseView;

  private View rlHideKeyView;

  private View rlDisplayPwdView;

  private View rlPayWayView;

  @UiThread
  public PayPwdDialog_ViewBinding(PayPwdDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method when the id is missing, so
    // every bound id must exist in the inflated layout.
    view = Utils.findRequiredView(source, R.id.acivClose, "field 'acivClose' and method 'onViewClicked'");
    target.acivClose = Utils.castView(view, R.id.acivClose, "field 'acivClose'", AppCompatImageView.class);
    acivCloseView = view;
    // The debouncing listener drops clicks that arrive before the previous one has been handled on
    // the main thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlHideKey, "field 'rlHideKey' and method 'onViewClicked'");
    target.rlHideKey = Utils.castView(view, R.id.rlHideKey, "field 'rlHideKey'", RelativeLayout.class);
    rlHideKeyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDisplayPwd, "field 'rlDisplayPwd' and method 'onViewClicked'");
    target.rlDisplayPwd = Utils.castView(view, R.id.rlDisplayPwd, "field 'rlDisplayPwd'", RelativeLayout.class);
    rlDisplayPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views that take no clicks are looked up and cast in one step; a view of the wrong type
    // raises an exception naming the field.
    target.rvPayPwdKey = Utils.findRequiredViewAsType(source, R.id.rvPayPwdKey, "field 'rvPayPwdKey'", RecyclerView.class);
    target.rlPwdInput = Utils.findRequiredViewAsType(source, R.id.rlPwdInput, "field 'rlPwdInput'", LinearLayout.class);
    target.tvInputHint = Utils.findRequiredViewAsType(source, R.id.tvInputHint, "field 'tvInputHint'", TextView.class);
    target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tvPayType, "field 'tvPayType'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    // Kept as a plain View, so no cast is done.
    target.auReferPwd = Utils.findRequiredView(source, R.id.au_refer_pwd, "field 'auReferPwd'");
    target.auIvPwd3 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd3, "field 'auIvPwd3'", ImageView.class);
    target.auIvPwd2 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd2, "field 'auIvPwd2'", ImageView.class);
    target.auIvPwd1 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd1, "field 'auIvPwd1'", ImageView.class);
    target.auIvPwd4 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd4, "field 'auIvPwd4'", ImageView.class);
    target.auIvPwd5 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd5, "field 'auIvPwd5'", ImageView.class);
    target.auIvPwd6 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd6, "field 'auIvPwd6'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlPayWay, "field 'rlPayWay' and method 'onViewClicked'");
    target.rlPayWay = Utils.castView(view, R.id.rlPayWay, "field 'rlPayWay'", RelativeLayout.class);
    rlPayWayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.pageRoot = Utils.findRequiredViewAsType(source, R.id.pageRoot, "field 'pageRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayPwdDialog target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the dialog drop its references to the view tree.
    target.acivClose = null;
    target.rlHideKey = null;
    target.rlDisplayPwd = null;
    target.rvPayPwdKey = null;
    target.rlPwdInput = null;
    target.tvInputHint = null;
    target.tvPayType = null;
    target.tvPrice = null;
    target.auReferPwd = null;
    target.auIvPwd3 = null;
    target.auIvPwd2 = null;
    target.auIvPwd1 = null;
    target.auIvPwd4 = null;
    target.auIvPwd5 = null;
    target.auIvPwd6 = null;
    target.rlPayWay = null;
    target.pageRoot = null;

    // The anonymous listeners capture the dialog, so removing them cuts the views' references back
    // to it.
    acivCloseView.setOnClickListener(null);
    acivCloseView = null;
    rlHideKeyView.setOnClickListener(null);
    rlHideKeyView = null;
    rlDisplayPwdView.setOnClickListener(null);
    rlDisplayPwdView = null;
    rlPayWayView.setOnClickListener(null);
    rlPayWayView = null;
  }
}
