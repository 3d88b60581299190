/*
 * Binds the avatar, name and remind-icon views of ForwardSessionAdapter's contact row holder. The
 * constructor looks up all three by id in the row and casts each to its widget type; unbind clears
 * the three fields and the target.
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

public class ForwardSessionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ForwardSessionAdapter.ViewHolder target;

  @UiThread
  public ForwardSessionAdapter$ViewHolder_ViewBinding(ForwardSessionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the row layout lacks the id, so the layout must carry all
    // three views.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivUnRemind = Utils.findRequiredViewAsType(source, R.id.ivUnRemind, "field 'ivUnRemind'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForwardSessionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.ivUnRemind = null;
  }
}
