/*
 * Binds the ZoomImageView into AvatarActivity's ziv field from a source view; unbind nulls it and
 * rejects a second call with an IllegalStateException.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.view.ImageView.ZoomImageView;
import com.ljs.sxt.R;

public class AvatarActivity_ViewBinding implements Unbinder {
  private AvatarActivity target;

  @UiThread
  public AvatarActivity_ViewBinding(AvatarActivity target, View source) {
    this.target = target;

    target.ziv = Utils.findRequiredViewAsType(source, R.id.ziv, "field 'ziv'", ZoomImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the binder's own reference can be cleared before the activity's view
    // field is released.
    AvatarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ziv = null;
  }
}
