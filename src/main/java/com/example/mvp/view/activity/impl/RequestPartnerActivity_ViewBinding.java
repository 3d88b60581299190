/*
 * Binds RequestPartnerActivity's view fields from its layout and routes clicks on the opening-bank
 * field and the submit button to onViewClicked. The constructor looks up each view by id and casts
 * it to the field's type. The two clickable views are also kept here so unbind can detach their
 * listeners. unbind may run once: it clears the activity's fields and the listeners, and a second
 * call throws.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class RequestPartnerActivity_ViewBinding implements Unbinder {
  private RequestPartnerActivity target;

  private View openingBankView;

  private View submitView;

  @UiThread
  public RequestPartnerActivity_ViewBinding(final RequestPartnerActivity target, View source) {
    this.target = target;

    View view;
    // These lookups fail when the id is missing from the layout or the view has another type, so
    // the layout must contain every id listed here.
    target.acivSubmited = Utils.findRequiredViewAsType(source, R.id.acivSubmited, "field 'acivSubmited'", AppCompatImageView.class);
    target.llSubmitSucceed = Utils.findRequiredViewAsType(source, R.id.llSubmitSucceed, "field 'llSubmitSucceed'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", EditText.class);
    target.tvCardId = Utils.findRequiredViewAsType(source, R.id.tvCardId, "field 'tvCardId'", EditText.class);
    target.tvBankId = Utils.findRequiredViewAsType(source, R.id.tvBankId, "field 'tvBankId'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvOpeningBank, "field 'tvOpeningBank' and method 'onViewClicked'");
    target.tvOpeningBank = Utils.castView(view, R.id.tvOpeningBank, "field 'tvOpeningBank'", EditText.class);
    openingBankView = view;
    // The listener filters rapid repeat clicks before calling onViewClicked, which tells the two
    // views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llRequestContent = Utils.findRequiredViewAsType(source, R.id.llRequestContent, "field 'llRequestContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestPartnerActivity target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acivSubmited = null;
    target.llSubmitSucceed = null;
    target.tvName = null;
    target.tvCardId = null;
    target.tvBankId = null;
    target.tvOpeningBank = null;
    target.btnSubmit = null;
    target.llRequestContent = null;

    // Removing the listeners drops the views' references back to the activity through the
    // anonymous click handlers.
    openingBankView.setOnClickListener(null);
    openingBankView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
