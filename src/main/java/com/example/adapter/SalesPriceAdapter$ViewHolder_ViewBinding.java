/*
 * Connects the price and tier text views of a pricing row to the SalesPriceAdapter.ViewHolder
 * fields, once ButterKnife.bind finds this class by name, and clears them on unbind. A missing id
 * or a view of another type makes the constructor throw, and a second unbind throws
 * IllegalStateException.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class SalesPriceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SalesPriceAdapter.ViewHolder target;

  @UiThread
  public SalesPriceAdapter$ViewHolder_ViewBinding(SalesPriceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.tvTiered = Utils.findRequiredViewAsType(source, R.id.tvTiered, "field 'tvTiered'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SalesPriceAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrice = null;
    target.tvTiered = null;
  }
}
