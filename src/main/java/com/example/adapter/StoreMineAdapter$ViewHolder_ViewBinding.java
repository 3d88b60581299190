/*
 * Binds the tvText, tvHint and acivFlag views of a StoreMineAdapter row into its ViewHolder by id
 * and releases them on unbind.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class StoreMineAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StoreMineAdapter.ViewHolder target;

  /**
   * A missing id or a wrong view class in the row layout makes this constructor throw.
   */
  @UiThread
  public StoreMineAdapter$ViewHolder_ViewBinding(StoreMineAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.acivFlag = Utils.findRequiredViewAsType(source, R.id.acivFlag, "field 'acivFlag'", AppCompatImageView.class);
  }

  /**
   * target is nulled first, so unbind works once and throws on any later call.
   */
  @Override
  @CallSuper
  public void unbind() {
    StoreMineAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.tvHint = null;
    target.acivFlag = null;
  }
}
