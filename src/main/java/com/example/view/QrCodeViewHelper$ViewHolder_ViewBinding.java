/*
 * Binds the title, time and QR image views of QrCodeViewHelper.ViewHolder by id from a source
 * view, and clears them again on unbind. Each lookup requires the view to exist with the stated
 * type and names the field in its error otherwise. The target is cleared on the first unbind, so a
 * second unbind throws.
 */
package com.example.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class QrCodeViewHelper$ViewHolder_ViewBinding implements Unbinder {
  private QrCodeViewHelper.ViewHolder target;

  @UiThread
  public QrCodeViewHelper$ViewHolder_ViewBinding(QrCodeViewHelper.ViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.ivQRCode = Utils.findRequiredViewAsType(source, R.id.ivQRCode, "field 'ivQRCode'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeViewHelper.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTime = null;
    target.ivQRCode = null;
  }
}
