/*
 * Wires an SsoGrantPermissionActivity to its layout: the constructor finds the icon, text and two
 * buttons under the given root view and stores them in the activity's fields. It also attaches
 * debounced click handlers that call grantPermission or exitFailed. unbind reverses all of this
 * and may run only once per binding.
 */
package com.brivivel.android.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivivel.android.R;

public class SsoGrantPermissionActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private SsoGrantPermissionActivity activity;

  /**
   * Held here so unbind can still reach the view and remove its listener after the activity's
   * field is nulled.
   */
  private View grantPermissionView;
  private View declinePermissionView;

  @UiThread
  public SsoGrantPermissionActivity_ViewBinding(SsoGrantPermissionActivity activity, View view) {
    this.activity = activity;

    // Throws if the id is absent; the quoted text names the field in that error.
    activity.appIcon = Utils.findRequiredViewAsType(view, R.id.appIcon, "field 'appIcon'", ImageView.class);
    activity.permissionText = Utils.findRequiredViewAsType(view, R.id.permissionText, "field 'permissionText'", TextView.class);
    int id = R.id.btnGrant;
    View grantView = Utils.findRequiredView(view, id,
        "field 'grantPermissionButton' and method 'grantPermission'");
    activity.grantPermissionButton = Utils.castView(grantView, id, "field 'grantPermissionButton'",
      Button.class);
    this.grantPermissionView = grantView;

    // The debouncing listener drops repeat taps in quick succession, so one double tap does not
    // grant twice.
    grantView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.grantPermission();
      }
    });

    int declineId = R.id.btnDecline;
    View declineView = Utils.findRequiredView(view, declineId,
        "field 'declinePermissionButton' and method 'exitFailed'");
    activity.declinePermissionButton = Utils.castView(declineView, declineId, "field 'declinePermissionButton'",
      Button.class);
    this.declinePermissionView = declineView;

    declineView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.exitFailed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SsoGrantPermissionActivity target = activity;
    // A second unbind fails here rather than silently repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.appIcon = null;
    target.permissionText = null;
    target.grantPermissionButton = null;
    target.declinePermissionButton = null;

    grantPermissionView.setOnClickListener(null);
    this.grantPermissionView = null;
    declinePermissionView.setOnClickListener(null);
    this.declinePermissionView = null;
  }
}
