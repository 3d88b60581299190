/*
 * Binds the server RecyclerView and the content layout of a PrivateCloudFragment, throwing if
 * either id is missing or has another type. unbind nulls both fields once and throws if it is
 * called again. No listeners are attached, so there is nothing else to release.
 */
package com.example.mvp.view.fragment.impl;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class PrivateCloudFragment_ViewBinding implements Unbinder {
  private PrivateCloudFragment target;

  @UiThread
  public PrivateCloudFragment_ViewBinding(PrivateCloudFragment target, View source) {
    this.target = target;

    target.rvPrivateCloud = Utils.findRequiredViewAsType(source, R.id.rvPrivateCloud, "field 'rvPrivateCloud'", RecyclerView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateCloudFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPrivateCloud = null;
    target.llContent = null;
  }
}
