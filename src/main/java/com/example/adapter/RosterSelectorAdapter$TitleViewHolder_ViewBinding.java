/*
 * Connects the divider bar and title text of a group header row to the TitleViewHolder fields, and
 * unbind later drops those references. ButterKnife.bind in the holder's constructor finds this
 * class by name. Calling unbind twice throws IllegalStateException, because the first call clears
 * target.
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

public class RosterSelectorAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private RosterSelectorAdapter.TitleViewHolder target;

  @UiThread
  public RosterSelectorAdapter$TitleViewHolder_ViewBinding(
      RosterSelectorAdapter.TitleViewHolder target, View source) {
    this.target = target;

    // Both ids must exist in the header layout with these view types, or binding throws when the
    // holder is created.
    target.llDivideBar = Utils.findRequiredViewAsType(source, R.id.llDivideBar, "field 'llDivideBar'", LinearLayout.class);
    target.tvRecentlySessionItemTitle = Utils.findRequiredViewAsType(source, R.id.tvRecentlySessionItemTitle, "field 'tvRecentlySessionItemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RosterSelectorAdapter.TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llDivideBar = null;
    target.tvRecentlySessionItemTitle = null;
  }
}
