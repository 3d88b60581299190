/*
 * Connects the thirteen views of an order row to a MyOrderAdapter.ViewHolder and later detaches
 * them. The constructor fetches each view from the row by id with the expected type and writes it
 * into the holder field of the same name. ButterKnife's required lookup throws when an id is
 * missing or has another view type, so the row layout must contain all of them. unbind nulls each
 * field and the held target.
 */
package com.example.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljs.sxt.R;

public class MyOrderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyOrderAdapter.ViewHolder target;

  @UiThread
  public MyOrderAdapter$ViewHolder_ViewBinding(MyOrderAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each name string is used only in the error message when the lookup fails.
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.ivPic, "field 'ivPic'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvBuyDate = Utils.findRequiredViewAsType(source, R.id.tvBuyDate, "field 'tvBuyDate'", TextView.class);
    target.tvOrderCost = Utils.findRequiredViewAsType(source, R.id.tvOrderCost, "field 'tvOrderCost'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tvOrderNo, "field 'tvOrderNo'", TextView.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btnPay, "field 'btnPay'", Button.class);
    // The two return sections are LinearLayouts, so the adapter hides or shows each one as a
    // whole.
    target.llRequestSalesReturn = Utils.findRequiredViewAsType(source, R.id.llRequestSalesReturn, "field 'llRequestSalesReturn'", LinearLayout.class);
    target.tvRequestSalesReturnTime = Utils.findRequiredViewAsType(source, R.id.tvRequestSalesReturnTime, "field 'tvRequestSalesReturnTime'", TextView.class);
    target.tvRequestSalesReturnRemark = Utils.findRequiredViewAsType(source, R.id.tvRequestSalesReturnRemark, "field 'tvRequestSalesReturnRemark'", TextView.class);
    target.llHandleSalesReturn = Utils.findRequiredViewAsType(source, R.id.llHandleSalesReturn, "field 'llHandleSalesReturn'", LinearLayout.class);
    target.tvHandleSalesReturnTime = Utils.findRequiredViewAsType(source, R.id.tvHandleSalesReturnTime, "field 'tvHandleSalesReturnTime'", TextView.class);
    target.tvHandleSalesReturnRemark = Utils.findRequiredViewAsType(source, R.id.tvHandleSalesReturnRemark, "field 'tvHandleSalesReturnRemark'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyOrderAdapter.ViewHolder target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.ivPic = null;
    target.tvName = null;
    target.tvBuyDate = null;
    target.tvOrderCost = null;
    target.tvStatus = null;
    target.tvOrderNo = null;
    target.btnPay = null;
    target.llRequestSalesReturn = null;
    target.tvRequestSalesReturnTime = null;
    target.tvRequestSalesReturnRemark = null;
    target.llHandleSalesReturn = null;
    target.tvHandleSalesReturnTime = null;
    target.tvHandleSalesReturnRemark = null;
  }
}
