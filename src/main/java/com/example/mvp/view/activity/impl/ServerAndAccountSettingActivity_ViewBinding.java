/*
 * Binds the server-and-account settings screen's views to its activity and sends taps on seven
 * rows to the activity's single onClick(View) handler, which has to branch on the view's ID. The
 * constructor looks up each view in the source hierarchy and attaches a debouncing listener. It
 * also keeps its own reference to each clickable row, so unbind can detach that listener later.
 * unbind clears the activity's fields and every listener, and may run only once per instance.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ServerAndAccountSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as cleared.
   */
  private ServerAndAccountSettingActivity target;

  /**
   * Kept apart from the activity's field so unbind can still remove this row's listener after that
   * field is set to null.
   */
  private View rlShutdownServerView;

  private View rlUpdateServerNameView;

  private View rlUpdateLoginPwdView;

  private View rlBackupAccountView;

  private View rlRecoverAccountView;

  private View rlBindNewServerView;

  private View rlLogoutView;

  @UiThread
  public ServerAndAccountSettingActivity_ViewBinding(final ServerAndAccountSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the ID is absent or the view has another type, so a layout
    // missing any of these views stops construction here.
    target.tvLoginToServer = Utils.findRequiredViewAsType(source, R.id.tvLoginToServer, "field 'tvLoginToServer'", TextView.class);
    target.tvLoginAccount = Utils.findRequiredViewAsType(source, R.id.tvLoginAccount, "field 'tvLoginAccount'", TextView.class);
    target.llMainServerOption = Utils.findRequiredViewAsType(source, R.id.llMainServerOption, "field 'llMainServerOption'", LinearLayout.class);
    target.llBindNewServer = Utils.findRequiredViewAsType(source, R.id.llBindNewServer, "field 'llBindNewServer'", LinearLayout.class);
    // Of the seven rows, only this one is also stored in an activity field; the other rows are
    // reached only through their click listener.
    view = Utils.findRequiredView(source, R.id.rlShutdownServer, "field 'rlShutdownServer' and method 'onClick'");
    target.rlShutdownServer = Utils.castView(view, R.id.rlShutdownServer, "field 'rlShutdownServer'", RelativeLayout.class);
    rlShutdownServerView = view;
    // The debouncing listener drops a repeated tap that arrives before the previous one has been
    // handled, so a quick double tap on a row calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The lookup message names only the method, because this row has no matching field in the
    // activity.
    view = Utils.findRequiredView(source, R.id.rlUpdateServerName, "method 'onClick'");
    rlUpdateServerNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlUpdateLoginPwd, "method 'onClick'");
    rlUpdateLoginPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlBackupAccount, "method 'onClick'");
    rlBackupAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlRecoverAccount, "method 'onClick'");
    rlRecoverAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlBindNewServer, "method 'onClick'");
    rlBindNewServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLogout, "method 'onClick'");
    rlLogoutView = view;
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
    ServerAndAccountSettingActivity target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLoginToServer = null;
    target.tvLoginAccount = null;
    target.llMainServerOption = null;
    target.llBindNewServer = null;
    target.rlShutdownServer = null;

    // Listeners are removed so the rows stop holding the anonymous listeners, which capture the
    // activity, after unbinding.
    rlShutdownServerView.setOnClickListener(null);
    rlShutdownServerView = null;
    rlUpdateServerNameView.setOnClickListener(null);
    rlUpdateServerNameView = null;
    rlUpdateLoginPwdView.setOnClickListener(null);
    rlUpdateLoginPwdView = null;
    rlBackupAccountView.setOnClickListener(null);
    rlBackupAccountView = null;
    rlRecoverAccountView.setOnClickListener(null);
    rlRecoverAccountView = null;
    rlBindNewServerView.setOnClickListener(null);
    rlBindNewServerView = null;
    rlLogoutView.setOnClickListener(null);
    rlLogoutView = null;
  }
}
