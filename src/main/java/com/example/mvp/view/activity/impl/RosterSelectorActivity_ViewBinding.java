/*
 * Copies the three views of RosterSelectorActivity's layout into its fields by id and clears them
 * in unbind. findRequiredViewAsType fails fast if a view is missing or is of another type.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.ListView.LetterListView;
import com.ljs.sxt.R;

public class RosterSelectorActivity_ViewBinding implements Unbinder {
  private RosterSelectorActivity target;

  @UiThread
  public RosterSelectorActivity_ViewBinding(RosterSelectorActivity target, View source) {
    this.target = target;

    target.rosterRecyclerView = Utils.findRequiredViewAsType(source, R.id.rosterRecyclerView, "field 'rosterRecyclerView'", RecyclerView.class);
    target.llv = Utils.findRequiredViewAsType(source, R.id.llv, "field 'llv'", LetterListView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tvEmptyList, "field 'tvEmptyList'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RosterSelectorActivity target = this.target;
    // unbind works once: it drops target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rosterRecyclerView = null;
    target.llv = null;
    target.tvEmptyList = null;
  }
}
