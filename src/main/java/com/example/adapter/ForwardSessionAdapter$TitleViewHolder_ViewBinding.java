/*
 * Binds the title TextView of ForwardSessionAdapter's section header holder; TitleViewHolder's
 * ButterKnife.bind call reaches this class by its Outer$Inner_ViewBinding name. The constructor
 * finds the view by id and stores it, and unbind nulls it and the target.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ForwardSessionAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private ForwardSessionAdapter.TitleViewHolder target;

  @UiThread
  public ForwardSessionAdapter$TitleViewHolder_ViewBinding(ForwardSessionAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForwardSessionAdapter.TitleViewHolder target = this.target;
    // Throws on a second call, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvServerName = null;
  }
}
