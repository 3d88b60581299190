/*
 * Finds the activity's commodity list and empty image in source by id. unbind clears both fields,
 * and it throws IllegalStateException if it is called a second time.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class IntegralExchangeActivity_ViewBinding implements Unbinder {
  private IntegralExchangeActivity target;

  @UiThread
  public IntegralExchangeActivity_ViewBinding(IntegralExchangeActivity target, View source) {
    this.target = target;

    target.commodityRecyclerView = Utils.findRequiredViewAsType(source, R.id.commodityRecyclerView, "field 'commodityRecyclerView'", RecyclerView.class);
    target.acivEmpty = Utils.findRequiredViewAsType(source, R.id.acivEmpty, "field 'acivEmpty'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntegralExchangeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail.
    this.target = null;

    target.commodityRecyclerView = null;
    target.acivEmpty = null;
  }
}
