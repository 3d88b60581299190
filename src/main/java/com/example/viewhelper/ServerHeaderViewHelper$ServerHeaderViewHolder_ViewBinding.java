/*
 * Binds the six header views of a server row from an inflated layout into the public fields of a
 * ServerHeaderViewHolder, and clears them again on unbind. The constructor must run before unbind,
 * and unbind may run only once per binding.
 */
package com.example.viewhelper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ServerHeaderViewHelper$ServerHeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being populated; unbind sets it to null, which is how a second unbind is detected.
   */
  private ServerHeaderViewHelper.ServerHeaderViewHolder target;

  @UiThread
  public ServerHeaderViewHelper$ServerHeaderViewHolder_ViewBinding(
      ServerHeaderViewHelper.ServerHeaderViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id, so a missing view fails at construction
    // rather than later as a null field.
    target.vDivideBar = Utils.findRequiredView(source, R.id.vDivideBar, "field 'vDivideBar'");
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
    target.ivServerStatus = Utils.findRequiredViewAsType(source, R.id.ivServerStatus, "field 'ivServerStatus'", ImageView.class);
    target.tvServerStatus = Utils.findRequiredViewAsType(source, R.id.tvServerStatus, "field 'tvServerStatus'", TextView.class);
    target.tvPrivateFile = Utils.findRequiredViewAsType(source, R.id.tvPrivateFile, "field 'tvPrivateFile'", TextView.class);
    target.tvBackupServerStatus = Utils.findRequiredViewAsType(source, R.id.tvBackupServerStatus, "field 'tvBackupServerStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerHeaderViewHelper.ServerHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vDivideBar = null;
    target.tvServerName = null;
    target.ivServerStatus = null;
    target.tvServerStatus = null;
    target.tvPrivateFile = null;
    target.tvBackupServerStatus = null;
  }
}
