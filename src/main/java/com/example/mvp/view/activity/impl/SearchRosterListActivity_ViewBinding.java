/*
 * Butter Knife binding for SearchRosterListActivity. The constructor finds the required R.id.list
 * view in source and stores it in the activity's list field. unbind nulls that field and the
 * stored target, so a second unbind throws IllegalStateException.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class SearchRosterListActivity_ViewBinding implements Unbinder {
  private SearchRosterListActivity target;

  @UiThread
  public SearchRosterListActivity_ViewBinding(SearchRosterListActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRosterListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
