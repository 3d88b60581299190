/*
 * Binds the six view fields of CreateOrAddedByRoomActivity by id from source and casts each to its
 * declared type. There are no click bindings here, because the activity wires its own listeners in
 * onCreate. unbind nulls the six fields, and a second call throws because target is already
 * cleared.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

public class CreateOrAddedByRoomActivity_ViewBinding implements Unbinder {
  private CreateOrAddedByRoomActivity target;

  @UiThread
  public CreateOrAddedByRoomActivity_ViewBinding(CreateOrAddedByRoomActivity target,
      View source) {
    this.target = target;

    // Every field is required, so the layout has to contain all six ids in both modes, even though
    // mode 2 only hides llCreateRoom.
    target.etRoomName = Utils.findRequiredViewAsType(source, R.id.etRoomName, "field 'etRoomName'", EditText.class);
    target.phsmRosterListView = Utils.findRequiredViewAsType(source, R.id.phsmRosterListView, "field 'phsmRosterListView'", PinnedHeaderSwipeMenuListView.class);
    target.llv = Utils.findRequiredViewAsType(source, R.id.llv, "field 'llv'", LetterListView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tvEmptyList, "field 'tvEmptyList'", TextView.class);
    target.ivInputCancel = Utils.findRequiredViewAsType(source, R.id.ivInputCancel, "field 'ivInputCancel'", ImageView.class);
    target.llCreateRoom = Utils.findRequiredViewAsType(source, R.id.llCreateRoom, "field 'llCreateRoom'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateOrAddedByRoomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail fast and not write into a released
    // activity.
    this.target = null;

    target.etRoomName = null;
    target.phsmRosterListView = null;
    target.llv = null;
    target.tvEmptyList = null;
    target.ivInputCancel = null;
    target.llCreateRoom = null;
  }
}
