/*
 * Binds the four views of a CommodityAdapter.ViewHolder from an item view and nulls them again in
 * unbind, which throws on a second call.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class CommodityAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommodityAdapter.ViewHolder target;

  @UiThread
  public CommodityAdapter$ViewHolder_ViewBinding(CommodityAdapter.ViewHolder target, View source) {
    this.target = target;

    // vLine1 is found without a cast, so any View type is accepted; the other three must be an
    // ImageView and two TextViews.
    target.vLine1 = Utils.findRequiredView(source, R.id.vLine1, "field 'vLine1'");
    target.ivCard = Utils.findRequiredViewAsType(source, R.id.ivCard, "field 'ivCard'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommodityAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vLine1 = null;
    target.ivCard = null;
    target.tvName = null;
    target.tvPrice = null;
  }
}
