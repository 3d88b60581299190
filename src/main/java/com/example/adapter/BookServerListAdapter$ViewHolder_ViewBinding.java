package com.example.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

/**
 * Fills and clears the server-name and message-count views of a BookServerListAdapter.ViewHolder
 * until unbind.
 */
public class BookServerListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookServerListAdapter.ViewHolder target;

  @UiThread
  public BookServerListAdapter$ViewHolder_ViewBinding(BookServerListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if either id is missing from the row layout or is not a TextView.
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tvServerName, "field 'tvServerName'", TextView.class);
    target.tvMessageCount = Utils.findRequiredViewAsType(source, R.id.tvMessageCount, "field 'tvMessageCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookServerListAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed. Later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvServerName = null;
    target.tvMessageCount = null;
  }
}
