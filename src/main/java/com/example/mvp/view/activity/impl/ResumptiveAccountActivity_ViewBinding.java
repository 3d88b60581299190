/*
 * Connects a ResumptiveAccountActivity to its layout. The constructor looks up the account text
 * view and two buttons and stores them on the activity. It routes clicks on both buttons to the
 * activity's onViewClicked. unbind reverses this and may run only once.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ResumptiveAccountActivity_ViewBinding implements Unbinder {
  private ResumptiveAccountActivity target;

  private View btnCopyView;

  private View btnLoginView;

  @UiThread
  public ResumptiveAccountActivity_ViewBinding(final ResumptiveAccountActivity target, View source) {
    this.target = target;

    View view;
    // The required lookup throws if the id is missing from source, and the quoted text names the
    // field in that error.
    target.etAccountInfo = Utils.findRequiredViewAsType(source, R.id.etAccountInfo, "field 'etAccountInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCopy, "field 'btnCopy' and method 'onViewClicked'");
    target.btnCopy = Utils.castView(view, R.id.btnCopy, "field 'btnCopy'", Button.class);
    btnCopyView = view;
    // Both buttons share one handler, so onViewClicked has to branch on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResumptiveAccountActivity target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccountInfo = null;
    target.btnCopy = null;
    target.btnLogin = null;

    // The view references are kept only so their click listeners can be detached here.
    btnCopyView.setOnClickListener(null);
    btnCopyView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
  }
}
