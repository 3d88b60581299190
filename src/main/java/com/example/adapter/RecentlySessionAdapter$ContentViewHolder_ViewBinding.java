/*
 * Fills the fields of RecentlySessionAdapter$ContentViewHolder from a row view, and nulls them
 * again when released. The constructor looks up all six ids; unbind clears the target first and
 * then every field.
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

public class RecentlySessionAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks this binding as already released.
   */
  private RecentlySessionAdapter$ContentViewHolder target;

  @UiThread
  public RecentlySessionAdapter$ContentViewHolder_ViewBinding(
      RecentlySessionAdapter$ContentViewHolder target, View source) {
    this.target = target;

    // A required lookup throws, naming the quoted field, when the id is absent or the view is not
    // the stated type, such as an ImageView for the avatar.
    target.rivAvatar = Utils.findRequiredViewAsType(source, R.id.rivAvatar, "field 'rivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvMessageCount = Utils.findRequiredViewAsType(source, R.id.tvMessageCount, "field 'tvMessageCount'", TextView.class);
    target.ivUnRemind = Utils.findRequiredViewAsType(source, R.id.ivUnRemind, "field 'ivUnRemind'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentlySessionAdapter$ContentViewHolder target = this.target;
    // Calling unbind a second time reaches this throw, because the reference was nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rivAvatar = null;
    target.tvName = null;
    target.tvMessage = null;
    target.tvTime = null;
    target.tvMessageCount = null;
    target.ivUnRemind = null;
  }
}
