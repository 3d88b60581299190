/*
 * Binds the store menu's RecyclerView from the view hierarchy into the activity's mRecyclerView
 * field, failing if it is missing or is not a RecyclerView. unbind sets that field back to null
 * and may be called only once per binding.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class StoreMineActivity_ViewBinding implements Unbinder {
  private StoreMineActivity target;

  @UiThread
  public StoreMineActivity_ViewBinding(StoreMineActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreMineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
