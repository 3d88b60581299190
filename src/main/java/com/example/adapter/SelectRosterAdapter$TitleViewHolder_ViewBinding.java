/*
 * Connects the section header row of SelectRosterAdapter to its TitleViewHolder: the constructor
 * looks up the divider bar and the title by id and stores them in the holder, and unbind clears
 * them again.
 */
package com.example.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class SelectRosterAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private SelectRosterAdapter.TitleViewHolder target;

  /**
   * Each lookup throws if the id is absent from source or the view found there has another class.
   */
  @UiThread
  public SelectRosterAdapter$TitleViewHolder_ViewBinding(SelectRosterAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    target.llDivideBar = Utils.findRequiredViewAsType(source, R.id.llDivideBar, "field 'llDivideBar'", LinearLayout.class);
    target.tvRecentlySessionItemTitle = Utils.findRequiredViewAsType(source, R.id.tvRecentlySessionItemTitle, "field 'tvRecentlySessionItemTitle'", TextView.class);
  }

  /**
   * The target is cleared first, so any later call finds null and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelectRosterAdapter.TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llDivideBar = null;
    target.tvRecentlySessionItemTitle = null;
  }
}
