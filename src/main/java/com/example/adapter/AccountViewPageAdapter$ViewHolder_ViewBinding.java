/*
 * Looks up the seven views of an account pager page and stores them in
 * AccountViewPageAdapter.ViewHolder, then nulls them all on unbind. vBackground is fetched as a
 * plain View, while the others are cast to ImageView or TextView. A second unbind throws, because
 * the target reference is cleared on the first.
 */
package com.example.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class AccountViewPageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AccountViewPageAdapter.ViewHolder target;

  @UiThread
  public AccountViewPageAdapter$ViewHolder_ViewBinding(AccountViewPageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView does no type cast, which matches the View-typed field.
    target.vBackground = Utils.findRequiredView(source, R.id.vBackground, "field 'vBackground'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.ivPrivateCloud = Utils.findRequiredViewAsType(source, R.id.ivPrivateCloud, "field 'ivPrivateCloud'", ImageView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    target.tvUserAccountHint = Utils.findRequiredViewAsType(source, R.id.tvUserAccountHint, "field 'tvUserAccountHint'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountViewPageAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the exception above.
    this.target = null;

    target.vBackground = null;
    target.ivAvatar = null;
    target.ivPrivateCloud = null;
    target.tvNickName = null;
    target.tvUserAccountHint = null;
    target.tvAccount = null;
    target.tvServerName = null;
  }
}
