/*
 * ButterKnife view binding for UploadFileServerAdapter.ViewHolder. The constructor finds
 * tvServerName in the row view and stores it on the holder, and the lookup fails if the view is
 * missing or is not a TextView. unbind clears that field and drops the holder reference.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class UploadFileServerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UploadFileServerAdapter.ViewHolder holder;

  @UiThread
  public UploadFileServerAdapter$ViewHolder_ViewBinding(UploadFileServerAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadFileServerAdapter.ViewHolder holder = this.holder;
    // A second unbind call on the same binding throws instead of silently passing.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.tvServerName = null;
  }
}
