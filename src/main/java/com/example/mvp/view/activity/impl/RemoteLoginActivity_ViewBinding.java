/*
 * Binds the avatar, texts, password field and both buttons of RemoteLoginActivity from the source
 * view, and sends clicks on either button to the activity's single onClick, which tells them apart
 * by view id. Each button gets ButterKnife's DebouncingOnClickListener, which drops extra clicks
 * arriving right after one that was just accepted. unbind clears the target and every bound field,
 * then detaches both listeners; a second call throws.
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

import com.ljs.sxt.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class RemoteLoginActivity_ViewBinding implements Unbinder {
  private RemoteLoginActivity target;

  /**
   * The button views are kept here so unbind can still remove their listeners after the target's
   * button fields are nulled.
   */
  private View btnLoginView;
  private View btnLogoutView;

  @UiThread
  public RemoteLoginActivity_ViewBinding(final RemoteLoginActivity target, View source) {
    this.target = target;

    // Reused for both buttons: findRequiredView throws with a message naming the field and method
    // if the view is absent, and castView then checks the Button type.
    View view;
    target.rivAvatar = Utils.findRequiredViewAsType(source, R.id.rivAvatar, "field 'rivAvatar'", RoundedImageView.class);
    target.tvRemainCount = Utils.findRequiredViewAsType(source, R.id.tvRemainCount, "field 'tvRemainCount'", TextView.class);
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogout, "field 'btnLogout' and method 'onClick'");
    target.btnLogout = Utils.castView(view, R.id.btnLogout, "field 'btnLogout'", Button.class);
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind fails at the check above.
    this.target = null;

    target.rivAvatar = null;
    target.tvRemainCount = null;
    target.tvServerName = null;
    target.tvAccount = null;
    target.etPassword = null;
    target.btnLogin = null;
    target.btnLogout = null;

    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
  }
}
