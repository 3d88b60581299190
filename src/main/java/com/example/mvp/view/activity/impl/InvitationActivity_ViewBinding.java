/*
 * Binds the views of an inflated invitation layout to InvitationActivity's fields and routes
 * clicks on the scan, text and search rows to the activity's onClick(View). The constructor looks
 * up every view by id in source; a view that is missing or of the wrong type throws, so the layout
 * and the activity fields must stay in step. unbind reverses the work and may run only once.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class InvitationActivity_ViewBinding implements Unbinder {
  private InvitationActivity target;

  /**
   * Holds the raw clickable view so unbind can still detach its listener after the activity's
   * field has been nulled; viewRlText and viewRlSearch play the same role.
   */
  private View viewRlScan;

  private View viewRlText;

  private View viewRlSearch;

  @UiThread
  public InvitationActivity_ViewBinding(final InvitationActivity target, View source) {
    this.target = target;

    View view;
    target.etNickName = Utils.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickName'", EditText.class);
    target.ivScan = Utils.findRequiredViewAsType(source, R.id.ivScan, "field 'ivScan'", ImageView.class);
    target.tvScan = Utils.findRequiredViewAsType(source, R.id.tvScan, "field 'tvScan'", TextView.class);
    target.tvAuditFlag = Utils.findRequiredViewAsType(source, R.id.tvAuditFlag, "field 'tvAuditFlag'", TextView.class);
    // Fetched as a plain View first because the same object is both cast into the field and given
    // a click listener; castView then checks that it is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.rlScan, "field 'rlScan' and method 'onClick'");
    target.rlScan = Utils.castView(view, R.id.rlScan, "field 'rlScan'", LinearLayout.class);
    viewRlScan = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing the clicked view lets a single onClick tell the three rows apart by their ids.
        target.onClick(v);
      }
    });
    target.ivText = Utils.findRequiredViewAsType(source, R.id.ivText, "field 'ivText'", ImageView.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlText, "field 'rlText' and method 'onClick'");
    target.rlText = Utils.castView(view, R.id.rlText, "field 'rlText'", LinearLayout.class);
    viewRlText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llInputName = Utils.findRequiredViewAsType(source, R.id.llInputName, "field 'llInputName'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlSearch, "field 'rlSearch' and method 'onClick'");
    target.rlSearch = Utils.castView(view, R.id.rlSearch, "field 'rlSearch'", RelativeLayout.class);
    viewRlSearch = view;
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
    InvitationActivity target = this.target;
    // A second call finds target already null and throws instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etNickName = null;
    target.ivScan = null;
    target.tvScan = null;
    target.tvAuditFlag = null;
    target.rlScan = null;
    target.ivText = null;
    target.tvText = null;
    target.rlText = null;
    target.llInputName = null;
    target.rlSearch = null;

    // The anonymous listeners capture the activity, so removing them stops the views from keeping
    // it reachable.
    viewRlScan.setOnClickListener(null);
    viewRlScan = null;
    viewRlText.setOnClickListener(null);
    viewRlText = null;
    viewRlSearch.setOnClickListener(null);
    viewRlSearch = null;
  }
}
