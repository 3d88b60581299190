/*
 * Connects SecurityPasswordActivity to its inflated layout. The constructor looks up each
 * annotated view by ID and stores it in the activity's fields. It also gives each of the twelve
 * keypad buttons a click listener that forwards to the activity's onClick. unbind reverses this by
 * nulling the fields and detaching the listeners, and it may run only once per binding.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class SecurityPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private SecurityPasswordActivity target;

  /**
   * Each button view is kept here only so unbind can remove its click listener later.
   */
  private View btn5View;
  private View btn4View;
  private View btn6View;
  private View btn2View;
  private View btn1View;
  private View btn3View;
  private View btn8View;
  private View btn7View;
  private View btn9View;
  private View btn0View;
  private View btnDeleteView;
  private View btnBackView;

  /**
   * Must run on the main thread. findRequiredView throws, naming the description string, when an
   * ID is absent from source, so a layout missing any of these views cannot be bound.
   */
  @UiThread
  public SecurityPasswordActivity_ViewBinding(final SecurityPasswordActivity target, View source) {
    this.target = target;

    // Reused for each button: it is looked up once, cast to Button, stored for unbind, then given
    // its listener.
    View view;
    target.auTvTitle = Utils.findRequiredViewAsType(source, R.id.au_tv_title, "field 'auTvTitle'", TextView.class);
    target.auTvTishi = Utils.findRequiredViewAsType(source, R.id.au_tv_tishi, "field 'auTvTishi'", TextView.class);
    // auReferPwd and auReferBtn are kept as plain Views, so no type check is made on them.
    target.auReferPwd = Utils.findRequiredView(source, R.id.au_refer_pwd, "field 'auReferPwd'");
    target.auIvPwd3 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd3, "field 'auIvPwd3'", ImageView.class);
    target.auIvPwd2 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd2, "field 'auIvPwd2'", ImageView.class);
    target.auIvPwd1 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd1, "field 'auIvPwd1'", ImageView.class);
    target.auIvPwd4 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd4, "field 'auIvPwd4'", ImageView.class);
    target.auIvPwd5 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd5, "field 'auIvPwd5'", ImageView.class);
    target.auIvPwd6 = Utils.findRequiredViewAsType(source, R.id.au_iv_pwd6, "field 'auIvPwd6'", ImageView.class);
    target.auReferBtn = Utils.findRequiredView(source, R.id.au_refer_btn, "field 'auReferBtn'");
    // The description names both the field and onClick, so the error for a missing button mentions
    // both uses.
    view = Utils.findRequiredView(source, R.id.au_btn_5, "field 'auBtn5' and method 'onClick'");
    // castView checks that the view is a Button and reports the ID and field if it is not.
    target.auBtn5 = Utils.castView(view, R.id.au_btn_5, "field 'auBtn5'", Button.class);
    btn5View = view;
    // DebouncingOnClickListener filters rapid repeated taps before passing the view to onClick,
    // which then switches on its ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_4, "field 'auBtn4' and method 'onClick'");
    target.auBtn4 = Utils.castView(view, R.id.au_btn_4, "field 'auBtn4'", Button.class);
    btn4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_6, "field 'auBtn6' and method 'onClick'");
    target.auBtn6 = Utils.castView(view, R.id.au_btn_6, "field 'auBtn6'", Button.class);
    btn6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_2, "field 'auBtn2' and method 'onClick'");
    target.auBtn2 = Utils.castView(view, R.id.au_btn_2, "field 'auBtn2'", Button.class);
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_1, "field 'auBtn1' and method 'onClick'");
    target.auBtn1 = Utils.castView(view, R.id.au_btn_1, "field 'auBtn1'", Button.class);
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_3, "field 'auBtn3' and method 'onClick'");
    target.auBtn3 = Utils.castView(view, R.id.au_btn_3, "field 'auBtn3'", Button.class);
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_8, "field 'auBtn8' and method 'onClick'");
    target.auBtn8 = Utils.castView(view, R.id.au_btn_8, "field 'auBtn8'", Button.class);
    btn8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_7, "field 'auBtn7' and method 'onClick'");
    target.auBtn7 = Utils.castView(view, R.id.au_btn_7, "field 'auBtn7'", Button.class);
    btn7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_9, "field 'auBtn9' and method 'onClick'");
    target.auBtn9 = Utils.castView(view, R.id.au_btn_9, "field 'auBtn9'", Button.class);
    btn9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.au_btn_0, "field 'auBtn0' and method 'onClick'");
    target.auBtn0 = Utils.castView(view, R.id.au_btn_0, "field 'auBtn0'", Button.class);
    btn0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Delete and back go through the same onClick as the digits, which tells them apart by ID and
    // maps them to codes 10 and 11.
    view = Utils.findRequiredView(source, R.id.au_btn_delete, "field 'auBtnDelete' and method 'onClick'");
    target.auBtnDelete = Utils.castView(view, R.id.au_btn_delete, "field 'auBtnDelete'", Button.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Back is bound like any other key, even though unlock mode later hides it with View.GONE.
    view = Utils.findRequiredView(source, R.id.au_btn_back, "field 'auBtnBack' and method 'onClick'");
    target.auBtnBack = Utils.castView(view, R.id.au_btn_back, "field 'auBtnBack'", Button.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses overriding unbind must call this implementation.
   */
  @Override
  @CallSuper
  public void unbind() {
    SecurityPasswordActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views once the binding is
    // released.
    target.auTvTitle = null;
    target.auTvTishi = null;
    target.auReferPwd = null;
    target.auIvPwd3 = null;
    target.auIvPwd2 = null;
    target.auIvPwd1 = null;
    target.auIvPwd4 = null;
    target.auIvPwd5 = null;
    target.auIvPwd6 = null;
    target.auReferBtn = null;
    target.auBtn5 = null;
    target.auBtn4 = null;
    target.auBtn6 = null;
    target.auBtn2 = null;
    target.auBtn1 = null;
    target.auBtn3 = null;
    target.auBtn8 = null;
    target.auBtn7 = null;
    target.auBtn9 = null;
    target.auBtn0 = null;
    target.auBtnDelete = null;
    target.auBtnBack = null;

    // Each anonymous listener captures the activity through the final target parameter. Detaching
    // them, then dropping the saved views, leaves neither the buttons nor this binding pointing at
    // the activity.
    btn5View.setOnClickListener(null);
    btn5View = null;
    btn4View.setOnClickListener(null);
    btn4View = null;
    btn6View.setOnClickListener(null);
    btn6View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
    btn8View.setOnClickListener(null);
    btn8View = null;
    btn7View.setOnClickListener(null);
    btn7View = null;
    btn9View.setOnClickListener(null);
    btn9View = null;
    btn0View.setOnClickListener(null);
    btn0View = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
