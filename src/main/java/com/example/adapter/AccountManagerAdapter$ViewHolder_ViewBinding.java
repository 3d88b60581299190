/*
 * Looks up the three views of an account-list row and stores them in
 * AccountManagerAdapter.ViewHolder, then clears them on unbind. The constructor runs against the
 * row view first; unbind may then be called only once.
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

public class AccountManagerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AccountManagerAdapter.ViewHolder target;

  @UiThread
  public AccountManagerAdapter$ViewHolder_ViewBinding(AccountManagerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is the description ButterKnife uses in its error when the id is
    // missing or has the wrong view type.
    target.rivAvatar = Utils.findRequiredViewAsType(source, R.id.rivAvatar, "field 'rivAvatar'", ImageView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountManagerAdapter.ViewHolder target = this.target;
    // A repeat call throws here, because target is nulled just below before the fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each reference detaches the holder from the row's views.
    target.rivAvatar = null;
    target.tvNickName = null;
    target.tvAccount = null;
  }
}
