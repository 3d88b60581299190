/*
 * Connects the views of one selectable contact row to the ContentViewHolder fields, and clears
 * them again. ButterKnife.bind in the holder's constructor finds this class by name and runs its
 * constructor. unbind releases the view references and succeeds only once per instance.
 */
package com.example.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class RosterSelectorAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  private RosterSelectorAdapter.ContentViewHolder target;

  @UiThread
  public RosterSelectorAdapter$ContentViewHolder_ViewBinding(
      RosterSelectorAdapter.ContentViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or the view has another type, so the
    // layout must hold all three views.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.cbSelection = Utils.findRequiredViewAsType(source, R.id.cbSelection, "field 'cbSelection'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RosterSelectorAdapter.ContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.cbSelection = null;
  }
}
