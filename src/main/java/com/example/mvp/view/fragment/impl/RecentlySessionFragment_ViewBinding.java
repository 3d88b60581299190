/*
 * Binds four views of a RecentlySessionFragment's layout to its fields by id, each required and
 * cast to the field's type, and nulls those fields again in unbind; no listeners are attached.
 */
package com.example.mvp.view.fragment.impl;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.ListView.LetterListView;
import com.ljs.sxt.R;

public class RecentlySessionFragment_ViewBinding implements Unbinder {
  private RecentlySessionFragment target;

  @UiThread
  public RecentlySessionFragment_ViewBinding(RecentlySessionFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws here during construction, so the fields
    // after it are never set.
    target.sessionRecyclerView = Utils.findRequiredViewAsType(source, R.id.sessionRecyclerView, "field 'sessionRecyclerView'", RecyclerView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tvEmptyList, "field 'tvEmptyList'", TextView.class);
    target.llv = Utils.findRequiredViewAsType(source, R.id.llv, "field 'llv'", LetterListView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentlySessionFragment target = this.target;
    // Since target is nulled just below, any call after the first lands here and throws, making
    // unbind a one-shot operation.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sessionRecyclerView = null;
    target.tvEmptyList = null;
    target.llv = null;
    target.rlContent = null;
  }
}
