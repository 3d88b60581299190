/*
 * Connects a RoomActivity to its layout by looking up the room list, letter bar, empty-list text
 * and create-room placeholder and storing them on the activity. No click listeners are attached
 * here. unbind clears these fields and may run only once.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

public class RoomActivity_ViewBinding implements Unbinder {
  private RoomActivity target;

  @UiThread
  public RoomActivity_ViewBinding(RoomActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, and the
    // quoted text names the field in that error.
    target.phsmRoomListView = Utils.findRequiredViewAsType(source, R.id.phsmRoomListView, "field 'phsmRoomListView'", PinnedHeaderSwipeMenuListView.class);
    target.llv = Utils.findRequiredViewAsType(source, R.id.llv, "field 'llv'", LetterListView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tvEmptyList, "field 'tvEmptyList'", TextView.class);
    target.llCreateRoomTemp = Utils.findRequiredViewAsType(source, R.id.llCreateRoomTemp, "field 'llCreateRoomTemp'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomActivity target = this.target;
    // A second unbind throws here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phsmRoomListView = null;
    target.llv = null;
    target.tvEmptyList = null;
    target.llCreateRoomTemp = null;
  }
}
