/*
 * Binds the tag label and selection marker of a tag row into AllTagsAdapter.ViewHolder, and clears
 * both on unbind, which throws if called twice. The fields are filled before the holder registers
 * its row click listener.
 */
package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class AllTagsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AllTagsAdapter.ViewHolder target;

  @UiThread
  public AllTagsAdapter$ViewHolder_ViewBinding(AllTagsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    // tvSelectFlag is the marker whose visibility onBindViewHolder toggles.
    target.tvSelectFlag = Utils.findRequiredViewAsType(source, R.id.tvSelectFlag, "field 'tvSelectFlag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllTagsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTag = null;
    target.tvSelectFlag = null;
  }
}
