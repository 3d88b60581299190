/*
 * Connects the four views of a card row to a MyCardAdapter.ContentViewHolder and later detaches
 * them. The constructor looks up each view by id in the row and stores it in the holder field of
 * the same name. unbind clears those fields and the held reference, so it can run only once per
 * binding.
 */
package com.example.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class MyCardAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  private MyCardAdapter.ContentViewHolder target;

  @UiThread
  public MyCardAdapter$ContentViewHolder_ViewBinding(MyCardAdapter.ContentViewHolder target,
      View source) {
    this.target = target;

    target.tvCardName = Utils.findRequiredViewAsType(source, R.id.tvCardName, "field 'tvCardName'", TextView.class);
    target.tvCardId = Utils.findRequiredViewAsType(source, R.id.tvCardId, "field 'tvCardId'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.cbSelection = Utils.findRequiredViewAsType(source, R.id.cbSelection, "field 'cbSelection'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCardAdapter.ContentViewHolder target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCardName = null;
    target.tvCardId = null;
    target.tvPrice = null;
    target.cbSelection = null;
  }
}
