/*
 * Connects the views of the SettingFragment layout to its fields and forwards clicks on eight rows
 * to SettingFragment.onClick. The constructor looks up each required view by id, casts it to the
 * field's type, and attaches a debouncing listener to each clickable view. Each clickable view is
 * kept in a field of its own. unbind detaches those listeners and clears the fragment's fields,
 * and it can succeed only once.
 */
package com.example.mvp.view.fragment.impl;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

import me.crosswall.lib.coverflow.core.PagerContainer;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the binding as already cleared.
   */
  private SettingFragment target;

  /**
   * These view fields exist only so unbind can remove each click listener again.
   */
  private View viewServerSetting;

  private View viewNewMessageNotify;

  private View viewSecurityLock;

  private View viewUserAgreement;

  private View viewClear;

  private View viewMyCards;

  private View viewVersion;

  private View viewPrivacyPolicy;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the description text if the id is not
    // in the layout, and castView throws if the view is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.rlServerSetting, "field 'rlServerSetting' and method 'onClick'");
    target.rlServerSetting = Utils.castView(view, R.id.rlServerSetting, "field 'rlServerSetting'", RelativeLayout.class);
    viewServerSetting = view;
    // The debouncing listener suppresses rapid repeated clicks and then calls doClick, which hands
    // the view to the fragment's single onClick switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a field only; this row gets no click listener.
    target.llServerSetting = Utils.findRequiredViewAsType(source, R.id.llServerSetting, "field 'llServerSetting'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlNewMessageNotify, "field 'rlNewMessageNotify' and method 'onClick'");
    target.rlNewMessageNotify = Utils.castView(view, R.id.rlNewMessageNotify, "field 'rlNewMessageNotify'", RelativeLayout.class);
    viewNewMessageNotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSecurityLock, "field 'rlSecurityLock' and method 'onClick'");
    target.rlSecurityLock = Utils.castView(view, R.id.rlSecurityLock, "field 'rlSecurityLock'", RelativeLayout.class);
    viewSecurityLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvHasUpdateFlag = Utils.findRequiredViewAsType(source, R.id.tvHasUpdateFlag, "field 'tvHasUpdateFlag'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlUserAgreement, "field 'rlUserAgreement' and method 'onClick'");
    target.rlUserAgreement = Utils.castView(view, R.id.rlUserAgreement, "field 'rlUserAgreement'", RelativeLayout.class);
    viewUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlClear, "field 'rlClear' and method 'onClick'");
    target.rlClear = Utils.castView(view, R.id.rlClear, "field 'rlClear'", RelativeLayout.class);
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.pager_container = Utils.findRequiredViewAsType(source, R.id.pager_container, "field 'pager_container'", PagerContainer.class);
    target.tvVoipMessageFlag = Utils.findRequiredViewAsType(source, R.id.tvVoipMessageFlag, "field 'tvVoipMessageFlag'", TextView.class);
    // rlVersion, rlMyCards and rlPrivacyPolicy have no fields in the fragment, so only the
    // listener is attached and the view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.rlVersion, "method 'onClick'");
    viewVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlMyCards, "method 'onClick'");
    viewMyCards = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlPrivacyPolicy, "method 'onClick'");
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind throws here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the old view hierarchy.
    target.rlServerSetting = null;
    target.llServerSetting = null;
    target.rlNewMessageNotify = null;
    target.rlSecurityLock = null;
    target.tvHasUpdateFlag = null;
    target.tvVersion = null;
    target.rlUserAgreement = null;
    target.rlClear = null;
    target.pager_container = null;
    target.tvVoipMessageFlag = null;

    // Each listener is removed before the reference is dropped, so the view no longer holds an
    // anonymous listener that points at the fragment.
    viewServerSetting.setOnClickListener(null);
    viewServerSetting = null;
    viewNewMessageNotify.setOnClickListener(null);
    viewNewMessageNotify = null;
    viewSecurityLock.setOnClickListener(null);
    viewSecurityLock = null;
    viewUserAgreement.setOnClickListener(null);
    viewUserAgreement = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewVersion.setOnClickListener(null);
    viewVersion = null;
    viewMyCards.setOnClickListener(null);
    viewMyCards = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
  }
}
