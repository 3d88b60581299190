package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

/**
 * Fills and clears the name and time views of a BackupListAdapter.ViewHolder until unbind.
 */
public class BackupListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BackupListAdapter.ViewHolder target;

  @UiThread
  public BackupListAdapter$ViewHolder_ViewBinding(BackupListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks either id or it is not a TextView.
    target.tvBackupName = Utils.findRequiredViewAsType(source, R.id.tvBackupName, "field 'tvBackupName'", TextView.class);
    target.tvBackupTime = Utils.findRequiredViewAsType(source, R.id.tvBackupTime, "field 'tvBackupTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupListAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed. Later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBackupName = null;
    target.tvBackupTime = null;
  }
}
