/*
 * Butter Knife binding for ForwardSelectionSessionActivity. The constructor looks up the session
 * list, letter index and empty-list text by id and assigns them to the activity's fields, and
 * unbind sets those fields back to null.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

public class ForwardSelectionSessionActivity_ViewBinding implements Unbinder {
  private ForwardSelectionSessionActivity target;

  @UiThread
  public ForwardSelectionSessionActivity_ViewBinding(ForwardSelectionSessionActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in its message.
    target.phsmSessionListView = Utils.findRequiredViewAsType(source, R.id.phsmSessionListView, "field 'phsmSessionListView'", PinnedHeaderSwipeMenuListView.class);
    target.llv = Utils.findRequiredViewAsType(source, R.id.llv, "field 'llv'", LetterListView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tvEmptyList, "field 'tvEmptyList'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForwardSelectionSessionActivity target = this.target;
    // Unbinding works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phsmSessionListView = null;
    target.llv = null;
    target.tvEmptyList = null;
  }
}
