/*
 * Butter Knife binding for SecurityLockActivity. The constructor finds each required view in
 * source, casts it to the field's type and stores it on the activity. The switch and both rows
 * also get a click listener that forwards to target.onClick. Those three views are kept in fields
 * so that unbind, after nulling every view field on the activity, can detach their listeners.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class SecurityLockActivity_ViewBinding implements Unbinder {
  private SecurityLockActivity target;

  /**
   * Held only so that unbind can remove the click listener from the same view it was set on.
   */
  private View securityLockSwitchView;

  private View updateSecurityLockPwdView;

  private View delayProtectTimeView;

  @UiThread
  public SecurityLockActivity_ViewBinding(final SecurityLockActivity target, View source) {
    this.target = target;

    target.tvSecurityLock = Utils.findRequiredViewAsType(source, R.id.tvSecurityLock, "field 'tvSecurityLock'", TextView.class);
    View view;
    // The switch also gets a click listener, but SecurityLockActivity.onClick does nothing for its
    // id, leaving changes to the checked-change listener.
    target.securityLockSwitch = Utils.castView(view = Utils.findRequiredView(source, R.id.securityLockSwitch, "field 'securityLockSwitch' and method 'onClick'"), R.id.securityLockSwitch, "field 'securityLockSwitch'", Switch.class);
    securityLockSwitchView = view;
    // Butter Knife's debouncing listener ignores a click that arrives while an earlier one is
    // still being handled, then calls target.onClick with the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlUpdateSecurityLockPwd = Utils.castView(view = Utils.findRequiredView(source, R.id.rlUpdateSecurityLockPwd, "field 'rlUpdateSecurityLockPwd' and method 'onClick'"), R.id.rlUpdateSecurityLockPwd, "field 'rlUpdateSecurityLockPwd'", RelativeLayout.class);
    updateSecurityLockPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvDelayProtectTime = Utils.findRequiredViewAsType(source, R.id.tvDelayProtectTime, "field 'tvDelayProtectTime'", TextView.class);
    target.rlDelayProtectTime = Utils.castView(view = Utils.findRequiredView(source, R.id.rlDelayProtectTime, "field 'rlDelayProtectTime' and method 'onClick'"), R.id.rlDelayProtectTime, "field 'rlDelayProtectTime'", RelativeLayout.class);
    delayProtectTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two divider views are stored as plain View, with no cast.
    target.vDivideBar = Utils.findRequiredView(source, R.id.vDivideBar, "field 'vDivideBar'");
    target.vLine1 = Utils.findRequiredView(source, R.id.vLine1, "field 'vLine1'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityLockActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSecurityLock = null;
    target.securityLockSwitch = null;
    target.rlUpdateSecurityLockPwd = null;
    target.tvDelayProtectTime = null;
    target.rlDelayProtectTime = null;
    target.vDivideBar = null;
    target.vLine1 = null;

    // Detaching the listeners stops these views from calling onClick on the released activity.
    securityLockSwitchView.setOnClickListener(null);
    securityLockSwitchView = null;
    updateSecurityLockPwdView.setOnClickListener(null);
    updateSecurityLockPwdView = null;
    delayProtectTimeView.setOnClickListener(null);
    delayProtectTimeView = null;
  }
}
