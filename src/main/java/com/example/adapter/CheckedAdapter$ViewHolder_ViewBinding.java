/*
 * Binds and releases the two views of a CheckedAdapter.ViewHolder: text through
 * butterknife.R.id.text and cbCheck through the app's own id, each required and cast as above.
 */
package com.example.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CheckedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CheckedAdapter.ViewHolder target;

  @UiThread
  public CheckedAdapter$ViewHolder_ViewBinding(CheckedAdapter.ViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.cbCheck = Utils.findRequiredViewAsType(source, com.ljs.sxt.R.id.cbCheck, "field 'cbCheck'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckedAdapter.ViewHolder target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.cbCheck = null;
  }
}
