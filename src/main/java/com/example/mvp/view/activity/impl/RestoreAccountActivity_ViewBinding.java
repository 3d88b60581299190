/*
 * Binds RestoreAccountActivity's five view fields and routes clicks on the text-code card to
 * onClick. The card is kept only so its listener can be detached; the activity has no field for
 * it. unbind may run once: it clears the fields and the listener, and a second call throws.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class RestoreAccountActivity_ViewBinding implements Unbinder {
  private RestoreAccountActivity target;

  private View textCodeRestoreView;

  @UiThread
  public RestoreAccountActivity_ViewBinding(final RestoreAccountActivity target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivUnRemind = Utils.findRequiredViewAsType(source, R.id.ivUnRemind, "field 'ivUnRemind'", ImageView.class);
    target.listBackups = Utils.findRequiredViewAsType(source, R.id.listBackups, "field 'listBackups'", ListView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tvEmptyList, "field 'tvEmptyList'", TextView.class);
    // The card is looked up without a cast because only its click is used; a missing id still
    // fails here.
    view = Utils.findRequiredView(source, R.id.cvTextCodeRestore, "method 'onClick'");
    textCodeRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RestoreAccountActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.ivUnRemind = null;
    target.listBackups = null;
    target.tvEmptyList = null;

    textCodeRestoreView.setOnClickListener(null);
    textCodeRestoreView = null;
  }
}
