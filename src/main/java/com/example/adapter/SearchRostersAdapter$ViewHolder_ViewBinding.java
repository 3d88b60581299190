/*
 * Connects the name and status text views of a search result row to
 * SearchRostersAdapter.ViewHolder, once ButterKnife.bind finds this class by name, and nulls them
 * on unbind. Lookup throws if either id is missing or has another view type, and unbinding twice
 * throws IllegalStateException.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class SearchRostersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchRostersAdapter.ViewHolder target;

  @UiThread
  public SearchRostersAdapter$ViewHolder_ViewBinding(SearchRostersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRostersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUserName = null;
    target.tvStatus = null;
  }
}
