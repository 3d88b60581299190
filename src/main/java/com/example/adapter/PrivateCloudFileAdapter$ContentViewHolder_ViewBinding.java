/*
 * Connects the ten views of a PrivateCloudFileAdapter$ContentViewHolder to a file row and later
 * detaches them. The constructor finds each view in the source row by id and stores it in the
 * holder field of the same name. unbind clears those fields and the held target, and throws if
 * called twice.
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

public class PrivateCloudFileAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  private PrivateCloudFileAdapter$ContentViewHolder target;

  @UiThread
  public PrivateCloudFileAdapter$ContentViewHolder_ViewBinding(
      PrivateCloudFileAdapter$ContentViewHolder target, View source) {
    this.target = target;

    target.ivFileType = Utils.findRequiredViewAsType(source, R.id.ivFileType, "field 'ivFileType'", ImageView.class);
    target.ivFileShareFlag = Utils.findRequiredViewAsType(source, R.id.ivFileShareFlag, "field 'ivFileShareFlag'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextView.class);
    target.tvFileOwner = Utils.findRequiredViewAsType(source, R.id.tvFileOwner, "field 'tvFileOwner'", TextView.class);
    target.tvFileTime = Utils.findRequiredViewAsType(source, R.id.tvFileTime, "field 'tvFileTime'", TextView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tvFileSize, "field 'tvFileSize'", TextView.class);
    target.sbProgress = Utils.findRequiredViewAsType(source, R.id.sbProgress, "field 'sbProgress'", SeekBar.class);
    // btnAction is looked up as a TextView, so any TextView subclass, such as a Button, satisfies
    // it in the layout.
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'btnAction'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    // The divider needs no cast, so the plain required lookup is used; it still throws when the id
    // is missing.
    target.vDivider = Utils.findRequiredView(source, R.id.vDivider, "field 'vDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateCloudFileAdapter$ContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call is caught by the check above.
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
