/*
 * Looks up the nine widgets DeveloperActivity uses (four switches, two rows, a radio group and its
 * two buttons) in the given root view and stores them in the activity's fields; unbind nulls them
 * all again. Each lookup requires its id to exist with the named type and fails with an exception
 * naming the field otherwise. A binding can be unbound once: its target reference is cleared
 * first, so a repeated call is detected.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class DeveloperActivity_ViewBinding implements Unbinder {
  private DeveloperActivity target;

  @UiThread
  public DeveloperActivity_ViewBinding(DeveloperActivity target, View source) {
    this.target = target;

    // Each lookup uses the same id as the field's @BindView; the string names the field in the
    // error if the view is absent or of another type.
    target.mtuControl = Utils.findRequiredViewAsType(source, R.id.mtuControl, "field 'mtuControl'", Switch.class);
    target.mtuForce = Utils.findRequiredViewAsType(source, R.id.mtuForce, "field 'mtuForce'", Switch.class);
    target.switchRoomOffLineMessage = Utils.findRequiredViewAsType(source, R.id.switchRoomOffLineMessage, "field 'switchRoomOffLineMessage'", Switch.class);
    target.mServerConnectControl = Utils.findRequiredViewAsType(source, R.id.mServerConnectControl, "field 'mServerConnectControl'", Switch.class);
    target.rlMtuForce = Utils.findRequiredViewAsType(source, R.id.rlMtuForce, "field 'rlMtuForce'", RelativeLayout.class);
    target.rlServerConnectControl = Utils.findRequiredViewAsType(source, R.id.rlServerConnectControl, "field 'rlServerConnectControl'", RelativeLayout.class);
    target.rgServerConnection = Utils.findRequiredViewAsType(source, R.id.rgServerConnection, "field 'rgServerConnection'", RadioGroup.class);
    target.rbMain = Utils.findRequiredViewAsType(source, R.id.rbMain, "field 'rbMain'", RadioButton.class);
    target.rbBackup = Utils.findRequiredViewAsType(source, R.id.rbBackup, "field 'rbBackup'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeveloperActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind hits the null check above instead of running
    // again.
    this.target = null;

    target.mtuControl = null;
    target.mtuForce = null;
    target.switchRoomOffLineMessage = null;
    target.mServerConnectControl = null;
    target.rlMtuForce = null;
    target.rlServerConnectControl = null;
    target.rgServerConnection = null;
    target.rbMain = null;
    target.rbBackup = null;
  }
}
