/*
 * Binds SearchRosterActivity's search field and audit list by id and nulls both in unbind.
 * findRequiredViewAsType fails when either view is missing or is of another type.
 */
package com.example.mvp.view.activity.impl;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.huawei.phsm.SwipeMenuListView.SwipeMenuListView;
import com.ljs.sxt.R;

public class SearchRosterActivity_ViewBinding implements Unbinder {
  private SearchRosterActivity target;

  @UiThread
  public SearchRosterActivity_ViewBinding(SearchRosterActivity target, View source) {
    this.target = target;

    target.etServerName = Utils.findRequiredViewAsType(source, R.id.etServerName, "field 'etServerName'", EditText.class);
    target.auditList = Utils.findRequiredViewAsType(source, R.id.auditList, "field 'auditList'", SwipeMenuListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRosterActivity target = this.target;
    // unbind may run only once: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etServerName = null;
    target.auditList = null;
  }
}
