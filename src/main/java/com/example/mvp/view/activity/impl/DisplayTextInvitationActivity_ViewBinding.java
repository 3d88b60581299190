/*
 * Butter Knife binding for DisplayTextInvitationActivity: it fills the two text views and both
 * buttons, and sends Copy and Send clicks to onClick through debouncing listeners. The button
 * views are also kept in their own fields so that unbind can remove those listeners after clearing
 * the activity's fields.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class DisplayTextInvitationActivity_ViewBinding implements Unbinder {
  private DisplayTextInvitationActivity target;

  private View viewCopy;

  private View viewSend;

  @UiThread
  public DisplayTextInvitationActivity_ViewBinding(final DisplayTextInvitationActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    target.tvCodeContent = Utils.findRequiredViewAsType(source, R.id.tvCodeContent, "field 'tvCodeContent'", TextView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both of them.
    view = Utils.findRequiredView(source, R.id.btnCopy, "field 'btnCopy' and method 'onClick'");
    // castView checks that the view found is a Button before assigning it to the field.
    target.btnCopy = Utils.castView(view, R.id.btnCopy, "field 'btnCopy'", Button.class);
    viewCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", Button.class);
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
    DisplayTextInvitationActivity target = this.target;
    // Guards against a second unbind, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNickName = null;
    target.tvCodeContent = null;
    target.btnCopy = null;
    target.btnSend = null;

    // Detaching the listeners stops them from holding the activity after unbind.
    viewCopy.setOnClickListener(null);
    viewCopy = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
