/*
 * Wires SalesReturnRequestAndHandleActivity's layout to its fields and routes the commit, refuse
 * and agree buttons to its onViewClicked, which tells them apart by view id. Each button's view is
 * also kept in its own field so unbind can remove the listener set here. unbind clears every field
 * and may run only once, since a second call finds target null and throws.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class SalesReturnRequestAndHandleActivity_ViewBinding implements Unbinder {
  private SalesReturnRequestAndHandleActivity target;

  private View commitView;

  private View refuseView;

  private View agreeView;

  @UiThread
  public SalesReturnRequestAndHandleActivity_ViewBinding(final SalesReturnRequestAndHandleActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view is of another
    // type, so the layout and the fields must stay in step.
    target.etReason = Utils.findRequiredViewAsType(source, R.id.etReason, "field 'etReason'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnCommit, "field 'btnCommit' and method 'onViewClicked'");
    target.btnCommit = Utils.castView(view, R.id.btnCommit, "field 'btnCommit'", Button.class);
    commitView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that comes right after another, so a
    // quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llHandle = Utils.findRequiredViewAsType(source, R.id.llHandle, "field 'llHandle'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnRefuse, "field 'btnRefuse' and method 'onViewClicked'");
    target.btnRefuse = Utils.castView(view, R.id.btnRefuse, "field 'btnRefuse'", Button.class);
    refuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAgree, "field 'btnAgree' and method 'onViewClicked'");
    target.btnAgree = Utils.castView(view, R.id.btnAgree, "field 'btnAgree'", Button.class);
    agreeView = view;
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
    SalesReturnRequestAndHandleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etReason = null;
    target.btnCommit = null;
    target.llHandle = null;
    target.btnRefuse = null;
    target.btnAgree = null;

    // The listeners are cleared through the views held in this binding, not through the activity's
    // fields, which were nulled just above.
    commitView.setOnClickListener(null);
    commitView = null;
    refuseView.setOnClickListener(null);
    refuseView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;
  }
}
