/*
 * Connects ClearActivity's views to its fields and sends clicks on four of its views to the
 * activity's single onViewClicked(View) handler, then undoes all of this in unbind. The
 * constructor looks up each required view by id inside source. It stores every clickable view in a
 * field of its own so that unbind can later detach the listener. unbind clears the target first,
 * so only the first call succeeds.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ClearActivity_ViewBinding implements Unbinder {
  private ClearActivity target;

  /**
   * The rlClearLocal and rlClearMessageLogging views have no field on the activity, so these four
   * View fields are the only handles unbind has for removing their click listeners.
   */
  private View rlClearServerView;

  private View llTimingClearView;

  private View rlClearLocalView;

  private View rlClearMessageLoggingView;

  @UiThread
  public ClearActivity_ViewBinding(ClearActivity target, View source) {
    this.target = target;

    target.vLine2 = Utils.findRequiredView(source, R.id.vLine2, "field 'vLine2'");
    View view;
    view = Utils.findRequiredView(source, R.id.rlClearServer, "field 'rlClearServer' and method 'onViewClicked'");
    target.rlClearServer = Utils.castView(view, R.id.rlClearServer, "field 'rlClearServer'", RelativeLayout.class);
    rlClearServerView = view;
    // The clicked view is passed through to the handler, so onViewClicked has to tell the four
    // views apart by their id. ButterKnife's debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llTimingClear, "field 'llTimingClear' and method 'onViewClicked'");
    target.llTimingClear = Utils.castView(view, R.id.llTimingClear, "field 'llTimingClear'", LinearLayout.class);
    llTimingClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view is bound only for its click, so the lookup skips the cast to a layout type.
    view = Utils.findRequiredView(source, R.id.rlClearLocal, "method 'onViewClicked'");
    rlClearLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlClearMessageLogging, "method 'onViewClicked'");
    rlClearMessageLoggingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearActivity target = this.target;
    // Nulling target before anything else makes a second unbind throw at once, instead of writing
    // nulls into an activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vLine2 = null;
    target.rlClearServer = null;
    target.llTimingClear = null;

    // Removing the anonymous listeners stops these views from keeping a reference to the activity
    // after unbind.
    rlClearServerView.setOnClickListener(null);
    rlClearServerView = null;
    llTimingClearView.setOnClickListener(null);
    llTimingClearView = null;
    rlClearLocalView.setOnClickListener(null);
    rlClearLocalView = null;
    rlClearMessageLoggingView.setOnClickListener(null);
    rlClearMessageLoggingView = null;
  }
}
