/*
 * Binds the store name text and the nested commodity RecyclerView of a ServerStoreAdapter card
 * into its ViewHolder, and nulls both on unbind.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ServerStoreAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ServerStoreAdapter.ViewHolder target;

  /**
   * These lookups run inside ButterKnife.bind, before the ViewHolder constructor configures
   * rvCommodity, which needs the field already filled.
   */
  @UiThread
  public ServerStoreAdapter$ViewHolder_ViewBinding(ServerStoreAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvStoreName = Utils.findRequiredViewAsType(source, R.id.tvStoreName, "field 'tvStoreName'", TextView.class);
    target.rvCommodity = Utils.findRequiredViewAsType(source, R.id.rvCommodity, "field 'rvCommodity'", RecyclerView.class);
  }

  /**
   * Throws if the bindings were already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    ServerStoreAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStoreName = null;
    target.rvCommodity = null;
  }
}
