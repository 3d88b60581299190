/*
 * Binds AccountInfoActivity's annotated view fields and its click handler to the views of an
 * inflated layout. The constructor looks up each required id in source, assigns the typed view to
 * the matching field, and gives nine clickable views a debouncing listener that forwards the click
 * to target.onClick. unbind undoes every step: it nulls the activity fields, detaches the
 * listeners and drops its own references, and it works only once.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

/**
 * Keeps the target and each clicked view, so that unbind can later clear the fields and remove the
 * listeners.
 */
public class AccountInfoActivity_ViewBinding implements Unbinder {
  private AccountInfoActivity target;

  /**
   * Every view that receives a listener is kept here, including four (avatar, nickname, QR code,
   * delete button) that have no field on the activity.
   */
  private View rlServerView;
  private View rlClearServerView;
  private View llTimingClearView;
  private View rlClearSchedulerView;
  private View rlChangePasswordView;
  private View rlAvatarView;
  private View rlNickNameView;
  private View rlMyQrCodeView;
  private View btnDeleteAccountView;

  @UiThread
  public AccountInfoActivity_ViewBinding(AccountInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from source or has the wrong type, and
    // the failure message names the field given here.
    target.rivAvatar = Utils.findRequiredViewAsType(source, R.id.rivAvatar, "field 'rivAvatar'", ImageView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
    // Views that are both a field and clickable are looked up once, then cast for the field and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.rlServer, "field 'rlServer' and method 'onClick'");
    target.rlServer = Utils.castView(view, R.id.rlServer, "field 'rlServer'", RelativeLayout.class);
    rlServerView = view;
    // The debouncing listener drops a click that arrives before the previous click has been
    // released, so double taps do not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
    target.ivServerFlag = Utils.findRequiredViewAsType(source, R.id.ivServerFlag, "field 'ivServerFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlClearServer, "field 'rlClearServer' and method 'onClick'");
    target.rlClearServer = Utils.castView(view, R.id.rlClearServer, "field 'rlClearServer'", RelativeLayout.class);
    rlClearServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llTimingClear, "field 'llTimingClear' and method 'onClick'");
    target.llTimingClear = Utils.castView(view, R.id.llTimingClear, "field 'llTimingClear'", RelativeLayout.class);
    llTimingClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlClearScheduler, "field 'rlClearScheduler' and method 'onClick'");
    target.rlClearScheduler = Utils.castView(view, R.id.rlClearScheduler, "field 'rlClearScheduler'", RelativeLayout.class);
    rlClearSchedulerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlChangePassword, "field 'rlChangePassword' and method 'onClick'");
    target.rlChangePassword = Utils.castView(view, R.id.rlChangePassword, "field 'rlChangePassword'", RelativeLayout.class);
    rlChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The avatar row has only a click binding; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.rlAvatar, "method 'onClick'");
    rlAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlNickName, "method 'onClick'");
    rlNickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlMyQrCode, "method 'onClick'");
    rlMyQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDeleteAccount, "method 'onClick'");
    btnDeleteAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountInfoActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbinding.
    target.rivAvatar = null;
    target.tvNickName = null;
    target.tvAccount = null;
    target.rlServer = null;
    target.tvServerName = null;
    target.ivServerFlag = null;
    target.rlClearServer = null;
    target.llTimingClear = null;
    target.rlClearScheduler = null;
    target.rlChangePassword = null;

    // Removing the listeners stops these views from calling back into the cleared activity.
    rlServerView.setOnClickListener(null);
    rlServerView = null;
    rlClearServerView.setOnClickListener(null);
    rlClearServerView = null;
    llTimingClearView.setOnClickListener(null);
    llTimingClearView = null;
    rlClearSchedulerView.setOnClickListener(null);
    rlClearSchedulerView = null;
    rlChangePasswordView.setOnClickListener(null);
    rlChangePasswordView = null;
    rlAvatarView.setOnClickListener(null);
    rlAvatarView = null;
    rlNickNameView.setOnClickListener(null);
    rlNickNameView = null;
    rlMyQrCodeView.setOnClickListener(null);
    rlMyQrCodeView = null;
    btnDeleteAccountView.setOnClickListener(null);
    btnDeleteAccountView = null;
  }
}
