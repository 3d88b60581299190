/*
 * Wires a contact-row view holder to its layout. The constructor fills the avatar, name and
 * checkbox fields from the inflated row, and unbind nulls them so the holder stops referring to
 * the row's views; unbind works only once per binding.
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

public class RosterSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RosterSelectionAdapter.ViewHolder target;

  @UiThread
  public RosterSelectionAdapter$ViewHolder_ViewBinding(RosterSelectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the view is missing or has another type, so a row layout lacking any
    // of these ids fails as soon as the row is first bound.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.cbSelection = Utils.findRequiredViewAsType(source, R.id.cbSelection, "field 'cbSelection'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RosterSelectionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.cbSelection = null;
  }
}
