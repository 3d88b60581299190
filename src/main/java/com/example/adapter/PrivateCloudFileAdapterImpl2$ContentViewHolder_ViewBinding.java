/*
 * Connects the widgets of one file row to the fields of
 * PrivateCloudFileAdapterImpl2.ContentViewHolder, and later detaches them. The constructor looks
 * up each view by its resource id inside the inflated row and stores it in the holder. unbind
 * undoes this by nulling the same fields, and it may run only once for each binding.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class PrivateCloudFileAdapterImpl2$ContentViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, which is how a second unbind call is detected.
   */
  private PrivateCloudFileAdapterImpl2.ContentViewHolder target;

  @UiThread
  public PrivateCloudFileAdapterImpl2$ContentViewHolder_ViewBinding(
      PrivateCloudFileAdapterImpl2.ContentViewHolder target, View source) {
    this.target = target;

    // Each lookup is required. If the row lacks the id, or the view has another type, ButterKnife
    // throws and names the field from the quoted text, so a layout mismatch fails at bind time
    // rather than as a later null.
    target.ivFileType = Utils.findRequiredViewAsType(source, R.id.ivFileType, "field 'ivFileType'", ImageView.class);
    target.ivFileShareFlag = Utils.findRequiredViewAsType(source, R.id.ivFileShareFlag, "field 'ivFileShareFlag'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextView.class);
    target.tvFileOwner = Utils.findRequiredViewAsType(source, R.id.tvFileOwner, "field 'tvFileOwner'", TextView.class);
    target.tvFileTime = Utils.findRequiredViewAsType(source, R.id.tvFileTime, "field 'tvFileTime'", TextView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tvFileSize, "field 'tvFileSize'", TextView.class);
    target.sbProgress = Utils.findRequiredViewAsType(source, R.id.sbProgress, "field 'sbProgress'", SeekBar.class);
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'btnAction'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    // vDivider is bound as a plain View with no type check, so any widget with this id is
    // accepted.
    target.vDivider = Utils.findRequiredView(source, R.id.vDivider, "field 'vDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateCloudFileAdapterImpl2.ContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any repeated call fails on the null check
    // above.
    this.target = null;

    target.ivFileType = null;
    target.ivFileShareFlag = null;
    target.tvFileName = null;
    target.tvFileOwner = null;
    target.tvFileTime = null;
    target.tvFileSize = null;
    target.sbProgress = null;
    target.btnAction = null;
    target.tvStatus = null;
    target.vDivider = null;
  }
}
