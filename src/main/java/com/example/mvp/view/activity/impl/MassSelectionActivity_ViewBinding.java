/*
 * Binds MassSelectionActivity's list, letter bar, empty-list text and next-step button from the
 * inflated layout, and sends debounced button clicks to the activity's onClick(). A view that is
 * missing or of the wrong type makes the lookup throw. unbind nulls the bound fields, removes the
 * button's listener and may run only once.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

public class MassSelectionActivity_ViewBinding implements Unbinder {
  private MassSelectionActivity target;

  /**
   * Kept so the listener can be removed in unbind after the activity's btnNextStep field is
   * nulled.
   */
  private View viewBtnNextStep;

  @UiThread
  public MassSelectionActivity_ViewBinding(final MassSelectionActivity target, View source) {
    this.target = target;

    View view;
    target.phsmMassSelectionListView = Utils.findRequiredViewAsType(source, R.id.phsmMassSelectionListView, "field 'phsmMassSelectionListView'", PinnedHeaderSwipeMenuListView.class);
    target.llv = Utils.findRequiredViewAsType(source, R.id.llv, "field 'llv'", LetterListView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tvEmptyList, "field 'tvEmptyList'", TextView.class);
    // Looked up as a plain View because it becomes both the btnNextStep field and the click
    // source.
    view = Utils.findRequiredView(source, R.id.btnNextStep, "field 'btnNextStep' and method 'onClick'");
    target.btnNextStep = Utils.castView(view, R.id.btnNextStep, "field 'btnNextStep'", Button.class);
    viewBtnNextStep = view;
    // Quick repeated taps are collapsed into one call, so MassSendActivity is started once per
    // burst of taps.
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
    MassSelectionActivity target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phsmMassSelectionListView = null;
    target.llv = null;
    target.tvEmptyList = null;
    target.btnNextStep = null;

    // Removing the listener releases the activity reference captured by the anonymous click
    // handler.
    viewBtnNextStep.setOnClickListener(null);
    viewBtnNextStep = null;
  }
}
