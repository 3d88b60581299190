/*
 * Connects a MainServerFragment to its inflated layout. The constructor finds eleven views by id
 * in source and stores each one in a field of the fragment. It also attaches debounced click
 * listeners to tvDetails and btnBind, and both listeners forward to the fragment's onClick. unbind
 * undoes all of this exactly once: it nulls the fragment's view fields and detaches both
 * listeners, so the fragment stops holding views after its layout goes away.
 */
package com.example.mvp.view.fragment.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

public class MainServerFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings were already
   * released.
   */
  private MainServerFragment target;

  /**
   * The clickable views are kept here, apart from the fragment's fields, so unbind can detach
   * their listeners even for btnBind, which has no field.
   */
  private View tvDetailsView;

  private View btnBindView;

  @UiThread
  public MainServerFragment_ViewBinding(final MainServerFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, and the
    // quoted description names the binding in that error, so a layout mismatch shows up when
    // binding.
    target.phsmMainServerListView = Utils.findRequiredViewAsType(source, R.id.phsmMainServerListView, "field 'phsmMainServerListView'", PinnedHeaderSwipeMenuListView.class);
    target.rEmpty = Utils.findRequiredViewAsType(source, R.id.rEmpty, "field 'rEmpty'", RelativeLayout.class);
    target.llv = Utils.findRequiredViewAsType(source, R.id.llv, "field 'llv'", LetterListView.class);
    target.llServerStatusBar = Utils.findRequiredViewAsType(source, R.id.llServerStatusBar, "field 'llServerStatusBar'", LinearLayout.class);
    target.rlIsBindingMainServer = Utils.findRequiredViewAsType(source, R.id.rlIsBindingMainServer, "field 'rlIsBindingMainServer'", RelativeLayout.class);
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
    target.tvBackupServerStatus = Utils.findRequiredViewAsType(source, R.id.tvBackupServerStatus, "field 'tvBackupServerStatus'", TextView.class);
    target.ivServerStatus = Utils.findRequiredViewAsType(source, R.id.ivServerStatus, "field 'ivServerStatus'", ImageView.class);
    target.tvServerStatus = Utils.findRequiredViewAsType(source, R.id.tvServerStatus, "field 'tvServerStatus'", TextView.class);
    // tvDetails needs both a field and a click listener, so the view is found once, cast for the
    // field, and its raw reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.tvDetails, "field 'tvDetails' and method 'onClick'");
    target.tvDetails = Utils.castView(view, R.id.tvDetails, "field 'tvDetails'", TextView.class);
    tvDetailsView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks and passes the clicked view on, so
    // one onClick handler can serve both tvDetails and btnBind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.llContentView = Utils.findRequiredViewAsType(source, R.id.llContentView, "field 'llContentView'", LinearLayout.class);
    // btnBind is only given a listener and is never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.btnBind, "method 'onClick'");
    btnBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainServerFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phsmMainServerListView = null;
    target.rEmpty = null;
    target.llv = null;
    target.llServerStatusBar = null;
    target.rlIsBindingMainServer = null;
    target.tvServerName = null;
    target.tvBackupServerStatus = null;
    target.ivServerStatus = null;
    target.tvServerStatus = null;
    target.tvDetails = null;
    target.llContentView = null;

    // The listeners capture target, so removing them stops the views from keeping the fragment
    // reachable.
    tvDetailsView.setOnClickListener(null);
    tvDetailsView = null;
    btnBindView.setOnClickListener(null);
    btnBindView = null;
  }
}
