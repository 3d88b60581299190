/*
 * Butter Knife binding for GuideActivity. The constructor assigns the pager, checkbox, start
 * button, agreement layout and start view, and routes clicks on the start button, start view and
 * user-agreement text to the activity's onClick. It keeps its own references to those three
 * clicked views so that unbind can detach their listeners after clearing the activity's fields.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  /**
   * Views whose click listeners unbind removes. tvUserAgreement exists only here, since the
   * activity has no field for it.
   */
  private View btnStartUse;

  private View vStart;

  private View tvUserAgreement;

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.vpGuide = Utils.findRequiredViewAsType(source, R.id.vpGuide, "field 'vpGuide'", ViewPager.class);
    target.cbAgreement = Utils.findRequiredViewAsType(source, R.id.cbAgreement, "field 'cbAgreement'", CheckBox.class);
    // The lookup and the type check are split, so a missing view's message names both the field
    // and the method.
    view = Utils.findRequiredView(source, R.id.btnStartUse, "field 'btnStartUse' and method 'onClick'");
    target.btnStartUse = Utils.castView(view, R.id.btnStartUse, "field 'btnStartUse'", Button.class);
    btnStartUse = view;
    // DebouncingOnClickListener filters rapid repeat clicks before passing the view to
    // target.onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlAgreement = Utils.findRequiredViewAsType(source, R.id.rlAgreement, "field 'rlAgreement'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.vStart, "field 'vStart' and method 'onClick'");
    target.vStart = view;
    vStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvUserAgreement, "method 'onClick'");
    tvUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    // Unbinding works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpGuide = null;
    target.cbAgreement = null;
    target.btnStartUse = null;
    target.rlAgreement = null;
    target.vStart = null;

    // Listeners are detached through the binding's own references, because the activity's fields
    // were cleared just above.
    btnStartUse.setOnClickListener(null);
    btnStartUse = null;
    vStart.setOnClickListener(null);
    vStart = null;
    tvUserAgreement.setOnClickListener(null);
    tvUserAgreement = null;
  }
}
