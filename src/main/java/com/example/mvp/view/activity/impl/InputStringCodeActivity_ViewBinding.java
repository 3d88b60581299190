/*
 * Finds the activity's code field and commit button in source and sends commit-button clicks to
 * target.onClick through a DebouncingOnClickListener. unbind clears both fields and the listener,
 * and it throws IllegalStateException if it is called a second time.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class InputStringCodeActivity_ViewBinding implements Unbinder {
  private InputStringCodeActivity target;

  private View commitView;

  @UiThread
  public InputStringCodeActivity_ViewBinding(final InputStringCodeActivity target, View source) {
    this.target = target;

    View view;
    target.etStringCode = Utils.findRequiredViewAsType(source, R.id.etStringCode, "field 'etStringCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnCommit, "field 'btnCommit' and method 'onClick'");
    target.btnCommit = Utils.castView(view, R.id.btnCommit, "field 'btnCommit'", Button.class);
    // Kept so that unbind can remove the click listener from the same view.
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InputStringCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A null target is the marker that makes a second unbind throw.
    this.target = null;

    target.etStringCode = null;
    target.btnCommit = null;

    commitView.setOnClickListener(null);
    commitView = null;
  }
}
