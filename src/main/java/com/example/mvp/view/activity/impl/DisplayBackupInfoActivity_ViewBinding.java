/*
 * Binds the three text fields of DisplayBackupInfoActivity and sends clicks on the copy and send
 * buttons to the activity's onClick with the clicked view, which onClick dispatches by id. Both
 * button views are kept so unbind can detach their listeners.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class DisplayBackupInfoActivity_ViewBinding implements Unbinder {
  private DisplayBackupInfoActivity target;

  private View copyTextView;

  private View sendTextView;

  @UiThread
  public DisplayBackupInfoActivity_ViewBinding(final DisplayBackupInfoActivity target, View source) {
    this.target = target;

    View view;
    target.tvBackupName = Utils.findRequiredViewAsType(source, R.id.tvBackupName, "field 'tvBackupName'", TextView.class);
    target.tvBackTime = Utils.findRequiredViewAsType(source, R.id.tvBackTime, "field 'tvBackTime'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    // These buttons have no field in the activity, so only the click handler is named in the
    // lookup error.
    view = Utils.findRequiredView(source, R.id.btnCopyTextCode, "method 'onClick'");
    copyTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on so the shared onClick can tell the two buttons apart by
        // id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendTextCode, "method 'onClick'");
    sendTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DisplayBackupInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBackupName = null;
    target.tvBackTime = null;
    target.tvContent = null;

    // Removing the listeners means the views no longer hold the anonymous listeners that capture
    // the activity.
    copyTextView.setOnClickListener(null);
    copyTextView = null;
    sendTextView.setOnClickListener(null);
    sendTextView = null;
  }
}
