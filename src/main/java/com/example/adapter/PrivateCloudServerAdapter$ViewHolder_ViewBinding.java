/*
 * Binds the five widgets of a server row to PrivateCloudServerAdapter.ViewHolder by resource id,
 * and clears them again on unbind. The constructor fails as soon as an id is missing from the row
 * or has the wrong widget type. unbind nulls the fields and the target reference, so a second call
 * throws.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class PrivateCloudServerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PrivateCloudServerAdapter.ViewHolder target;

  @UiThread
  public PrivateCloudServerAdapter$ViewHolder_ViewBinding(PrivateCloudServerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
    target.tvNewFileCount = Utils.findRequiredViewAsType(source, R.id.tvNewFileCount, "field 'tvNewFileCount'", TextView.class);
    target.tvFileManage = Utils.findRequiredViewAsType(source, R.id.tvFileManage, "field 'tvFileManage'", TextView.class);
    target.tvAuthorizationManage = Utils.findRequiredViewAsType(source, R.id.tvAuthorizationManage, "field 'tvAuthorizationManage'", TextView.class);
    // vNewFileFlag is bound as a plain View, so no widget type is checked for it.
    target.vNewFileFlag = Utils.findRequiredView(source, R.id.vNewFileFlag, "field 'vNewFileFlag'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateCloudServerAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran. Throwing makes a double release show up instead of
    // passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvServerName = null;
    target.tvNewFileCount = null;
    target.tvFileManage = null;
    target.tvAuthorizationManage = null;
    target.vNewFileFlag = null;
  }
}
