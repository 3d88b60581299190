/*
 * Connects RoomInfoActivity's annotated fields to views found under the given source view and
 * routes clicks on four views to its onClick. Each clickable view is also kept in a private field
 * so that unbind can remove its listener; rlComplaint has only that field and no activity field.
 * unbind nulls the activity's view fields and detaches the listeners, and a second call throws
 * IllegalStateException.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.AbsListView.WrapContentGridView;
import com.ljs.sxt.R;

public class RoomInfoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private RoomInfoActivity target;

  /**
   * Clickable views are kept only to detach their listeners in unbind.
   */
  private View deleteRosterView;

  private View complaintView;

  private View clearHistoryChatsView;

  private View updateRoomNameView;

  @UiThread
  public RoomInfoActivity_ViewBinding(final RoomInfoActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field or method from its description, if the id is
    // missing or the view has another type.
    View view;
    target.gvRoomRoster = Utils.findRequiredViewAsType(source, R.id.gvRoomRoster, "field 'gvRoomRoster'", WrapContentGridView.class);
    target.tvEmptyGrid = Utils.findRequiredViewAsType(source, R.id.tvEmptyGrid, "field 'tvEmptyGrid'", TextView.class);
    target.switchRemind = Utils.findRequiredViewAsType(source, R.id.switchRemind, "field 'switchRemind'", Switch.class);
    view = Utils.findRequiredView(source, R.id.btnDeleteRoster, "field 'btnDeleteRoster' and method 'onClick'");
    target.btnDeleteRoster = Utils.castView(view, R.id.btnDeleteRoster, "field 'btnDeleteRoster'", Button.class);
    deleteRosterView = view;
    // Clicks pass through ButterKnife's debouncing listener, which filters rapid repeat clicks,
    // before reaching onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llClearHistoryChats, "field 'llClearHistoryChats' and method 'onClick'");
    target.llClearHistoryChats = Utils.castView(view, R.id.llClearHistoryChats, "field 'llClearHistoryChats'", LinearLayout.class);
    clearHistoryChatsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llUpdateRoomName = Utils.findRequiredViewAsType(source, R.id.llUpdateRoomName, "field 'llUpdateRoomName'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlUpdateRoomName, "field 'rlUpdateRoomName' and method 'onClick'");
    target.rlUpdateRoomName = Utils.castView(view, R.id.rlUpdateRoomName, "field 'rlUpdateRoomName'", RelativeLayout.class);
    updateRoomNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.vClearDivideLine = Utils.findRequiredView(source, R.id.vClearDivideLine, "field 'vClearDivideLine'");
    target.vClearDivideBar = Utils.findRequiredView(source, R.id.vClearDivideBar, "field 'vClearDivideBar'");
    // The description names only the method, because rlComplaint is bound to onClick but to no
    // field.
    view = Utils.findRequiredView(source, R.id.rlComplaint, "method 'onClick'");
    complaintView = view;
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
    RoomInfoActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvRoomRoster = null;
    target.tvEmptyGrid = null;
    target.switchRemind = null;
    target.btnDeleteRoster = null;
    target.llClearHistoryChats = null;
    target.llUpdateRoomName = null;
    target.rlUpdateRoomName = null;
    target.vClearDivideLine = null;
    target.vClearDivideBar = null;

    // Removing the listeners stops the views from holding the activity through their click
    // callbacks.
    deleteRosterView.setOnClickListener(null);
    deleteRosterView = null;
    clearHistoryChatsView.setOnClickListener(null);
    clearHistoryChatsView = null;
    updateRoomNameView.setOnClickListener(null);
    updateRoomNameView = null;
    complaintView.setOnClickListener(null);
    complaintView = null;
  }
}
