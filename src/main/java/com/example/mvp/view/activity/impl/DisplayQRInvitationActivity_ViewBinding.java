/*
 * Butter Knife binding for DisplayQRInvitationActivity: the constructor looks up the two text
 * views and the image view, and sends clicks on the Save and Send buttons to onClick through
 * debouncing listeners. It keeps the button views so that unbind can detach the listeners and
 * clear every bound field.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class DisplayQRInvitationActivity_ViewBinding implements Unbinder {
  private DisplayQRInvitationActivity target;

  private View viewSave;

  private View viewSend;

  @UiThread
  public DisplayQRInvitationActivity_ViewBinding(final DisplayQRInvitationActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    target.tvInvitationTextHelper = Utils.findRequiredViewAsType(source, R.id.tvInvitationTextHelper, "field 'tvInvitationTextHelper'", TextView.class);
    target.ivCodeContent = Utils.findRequiredViewAsType(source, R.id.ivCodeContent, "field 'ivCodeContent'", ImageView.class);
    // The description string is used only in the error raised when the layout lacks this view.
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onClick'");
    viewSave = view;
    // DebouncingOnClickListener calls doClick and so passes the clicked view to the activity's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "method 'onClick'");
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DisplayQRInvitationActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNickName = null;
    target.tvInvitationTextHelper = null;
    target.ivCodeContent = null;

    // Removing the listeners drops their references to the activity.
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
