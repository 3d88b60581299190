/*
 * Wires a section-header view holder to its layout. The constructor looks up the divider bar and
 * title text in the inflated header view and stores them in the holder's fields, and unbind later
 * releases them; unbind works only once per binding.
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

public class RosterSelectionAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private RosterSelectionAdapter.TitleViewHolder target;

  @UiThread
  public RosterSelectionAdapter$TitleViewHolder_ViewBinding(RosterSelectionAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    target.llDivideBar = Utils.findRequiredViewAsType(source, R.id.llDivideBar, "field 'llDivideBar'", LinearLayout.class);
    target.tvRecentlySessionItemTitle = Utils.findRequiredViewAsType(source, R.id.tvRecentlySessionItemTitle, "field 'tvRecentlySessionItemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RosterSelectionAdapter.TitleViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llDivideBar = null;
    target.tvRecentlySessionItemTitle = null;
  }
}
