/*
 * Connects AddressBookFragment to its layout. The constructor looks up each required view by id,
 * casts the two labels and the content frame to their types, and attaches debounced click
 * listeners that forward both labels' clicks to the fragment's single onClick. unbind reverses
 * this: it clears the fragment's view fields and removes the listeners, so the views no longer
 * refer back to the fragment.
 */
package com.example.mvp.view.fragment.impl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.ContentFrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class AddressBookFragment_ViewBinding implements Unbinder {
  private AddressBookFragment target;

  /**
   * Kept only so unbind can remove the listener from the same view it was set on.
   */
  private View mainServerView;

  private View subServerView;

  @UiThread
  public AddressBookFragment_ViewBinding(AddressBookFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnMainServer, "field 'btnMainServer' and method 'onClick'");
    target.btnMainServer = Utils.castView(view, R.id.btnMainServer, "field 'btnMainServer'", TextView.class);
    mainServerView = view;
    // The debouncing listener drops rapid repeat clicks before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubServer, "field 'btnSubServer' and method 'onClick'");
    target.btnSubServer = Utils.castView(view, R.id.btnSubServer, "field 'btnSubServer'", TextView.class);
    subServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.vMainSelectedFlag = Utils.findRequiredView(source, R.id.vMainSelectedFlag, "field 'vMainSelectedFlag'");
    target.vSubSelectedFlag = Utils.findRequiredView(source, R.id.vSubSelectedFlag, "field 'vSubSelectedFlag'");
    target.fragmentContent = Utils.findRequiredViewAsType(source, R.id.addressBokFragmentContent, "field 'fragmentContent'", ContentFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressBookFragment target = this.target;
    // Clearing target first makes a second unbind fail fast instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMainServer = null;
    target.btnSubServer = null;
    target.vMainSelectedFlag = null;
    target.vSubSelectedFlag = null;
    target.fragmentContent = null;

    mainServerView.setOnClickListener(null);
    mainServerView = null;
    subServerView.setOnClickListener(null);
    subServerView = null;
  }
}
