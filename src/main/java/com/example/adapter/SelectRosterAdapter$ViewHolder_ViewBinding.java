/*
 * Fills a SelectRosterAdapter.ViewHolder with the avatar image, name text and selection checkbox
 * found by id in a roster row, and empties those three fields again on unbind.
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

public class SelectRosterAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectRosterAdapter.ViewHolder target;

  /**
   * Lookups run in field order; the first id missing from source, or bound to a view of the wrong
   * class, throws and stops the binding.
   */
  @UiThread
  public SelectRosterAdapter$ViewHolder_ViewBinding(SelectRosterAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.cbSelection = Utils.findRequiredViewAsType(source, R.id.cbSelection, "field 'cbSelection'", CheckBox.class);
  }

  /**
   * Works once only: after the first call target is null, so a repeat throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelectRosterAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.cbSelection = null;
  }
}
