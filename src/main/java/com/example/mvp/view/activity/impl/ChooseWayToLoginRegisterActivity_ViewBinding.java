/*
 * Connects the chooser activity to its layout. The constructor finds each required view by id and
 * stores it in the activity's field. It gives the three option rows click listeners that call the
 * activity's onClick. unbind clears those fields and listeners, and throws if it is called a
 * second time. Required lookups fail when the layout lacks an id, so layout ids and activity
 * fields must stay in step.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class ChooseWayToLoginRegisterActivity_ViewBinding implements Unbinder {
  private ChooseWayToLoginRegisterActivity target;

  /**
   * The three clickable rows are kept here as well, so unbind can detach their listeners after the
   * activity's fields are nulled.
   */
  private View scanCodeView;

  private View scanCodePhotoView;

  private View textCodeView;

  @UiThread
  public ChooseWayToLoginRegisterActivity_ViewBinding(final ChooseWayToLoginRegisterActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tvCurrentVersion, "field 'tvCurrentVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llScanCode, "field 'llScanCode' and method 'onClick'");
    target.llScanCode = Utils.castView(view, R.id.llScanCode, "field 'llScanCode'", LinearLayout.class);
    scanCodeView = view;
    // The debouncing listener drops a click that arrives right after one it has just handled, so a
    // quick double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.llVersion = Utils.findRequiredViewAsType(source, R.id.llVersion, "field 'llVersion'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llScanCodePhoto, "field 'llScanCodePhoto' and method 'onClick'");
    target.llScanCodePhoto = Utils.castView(view, R.id.llScanCodePhoto, "field 'llScanCodePhoto'", LinearLayout.class);
    scanCodePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llTextCode, "field 'llTextCode' and method 'onClick'");
    target.llTextCode = Utils.castView(view, R.id.llTextCode, "field 'llTextCode'", LinearLayout.class);
    textCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseWayToLoginRegisterActivity target = this.target;
    // target doubles as the bound flag: once it is nulled, a second unbind throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.tvCurrentVersion = null;
    target.llScanCode = null;
    target.llVersion = null;
    target.llScanCodePhoto = null;
    target.llTextCode = null;

    scanCodeView.setOnClickListener(null);
    scanCodeView = null;
    scanCodePhotoView.setOnClickListener(null);
    scanCodePhotoView = null;
    textCodeView.setOnClickListener(null);
    textCodeView = null;
  }
}
