/*
 * Attaches the RecyclerView with id recyclerView from a given root view to a DebugStateActivity's
 * field, and detaches it again in unbind, which may run only once per binding.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class DebugStateActivity_ViewBinding implements Unbinder {
  private DebugStateActivity target;

  @UiThread
  public DebugStateActivity_ViewBinding(DebugStateActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugStateActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
