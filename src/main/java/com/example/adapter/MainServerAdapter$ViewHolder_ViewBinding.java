/*
 * Binds the avatar, name, remind-icon and divider views of MainServerAdapter's contact row holder.
 * The constructor looks each one up by id in the row; unbind clears all four fields and the
 * target, and throws if called twice.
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

public class MainServerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainServerAdapter.ViewHolder target;

  @UiThread
  public MainServerAdapter$ViewHolder_ViewBinding(MainServerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivUnRemind = Utils.findRequiredViewAsType(source, R.id.ivUnRemind, "field 'ivUnRemind'", ImageView.class);
    // The divider is fetched with findRequiredView as a plain View, matching the holder's untyped
    // field, so no widget cast is made.
    target.vDivider = Utils.findRequiredView(source, R.id.vDivider, "field 'vDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainServerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.ivUnRemind = null;
    target.vDivider = null;
  }
}
