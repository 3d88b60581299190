/*
 * Binds the title TextView of MainServerAdapter's section header holder: the constructor finds it
 * by id in the header view and stores it, and unbind nulls it along with the target.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class MainServerAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private MainServerAdapter.TitleViewHolder target;

  @UiThread
  public MainServerAdapter$TitleViewHolder_ViewBinding(MainServerAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    target.tvRecentlySessionItemTitle = Utils.findRequiredViewAsType(source, R.id.tvRecentlySessionItemTitle, "field 'tvRecentlySessionItemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainServerAdapter.TitleViewHolder target = this.target;
    // A repeated unbind throws, because the first call already dropped target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRecentlySessionItemTitle = null;
  }
}
