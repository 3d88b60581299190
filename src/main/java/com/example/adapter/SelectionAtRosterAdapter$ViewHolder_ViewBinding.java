/*
 * Binds the avatar, name and checkbox views of a SelectionAtRosterAdapter row into its ViewHolder
 * by id, and on unbind sets those three fields back to null.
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

public class SelectionAtRosterAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectionAtRosterAdapter.ViewHolder target;

  /**
   * The row layout must contain all three ids with matching view classes, or construction throws
   * before the holder is complete.
   */
  @UiThread
  public SelectionAtRosterAdapter$ViewHolder_ViewBinding(SelectionAtRosterAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.cbSelection = Utils.findRequiredViewAsType(source, R.id.cbSelection, "field 'cbSelection'", CheckBox.class);
  }

  /**
   * target is cleared before the fields, so a second unbind throws rather than running again.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelectionAtRosterAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.cbSelection = null;
  }
}
