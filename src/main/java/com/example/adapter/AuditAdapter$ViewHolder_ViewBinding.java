package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

/**
 * Fills and clears the views of an AuditAdapter.ViewHolder. The holder is held only until unbind.
 */
public class AuditAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AuditAdapter.ViewHolder target;

  @UiThread
  public AuditAdapter$ViewHolder_ViewBinding(AuditAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view is of another type.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
    target.btnAccept = Utils.findRequiredViewAsType(source, R.id.btnAccept, "field 'btnAccept'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuditAdapter.ViewHolder target = this.target;
    // Unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.tvTip = null;
    target.btnAccept = null;
  }
}
