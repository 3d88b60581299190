/*
 * Lists orders in a RecyclerView and passes row and pay-button taps to an OrderActionListener. The
 * adapter owns one list: addOrders appends to it, and replaceOrders clears it before appending;
 * both redraw the whole list. onBindViewHolder fills a row from its order: first commodity, order
 * number, date, status, cost by pay mode, and the return sections by status. ViewHolder.onClick
 * looks up the order in the same list by position.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Commodity;
import com.example.bean.Order;
import com.ljs.sxt.R;

import app.util.DateUtils;
import app.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {

    /**
     * Owned by the adapter; the elements of callers' lists are copied in by addAll, and the lists
     * themselves are not kept.
     */
    private final List<Order> orders = new ArrayList<>();
    private OrderActionListener listener;

    class ViewHolder extends com.example.view.RecyclerView.SwipeMenuAdapter.SwipeViewHolder implements View.OnClickListener {
        @BindView(R.id.ivPic)
        ImageView ivPic;

        @BindView(R.id.tvName)
        TextView tvName;

        @BindView(R.id.tvBuyDate)
        TextView tvBuyDate;

        @BindView(R.id.tvOrderCost)
        TextView tvOrderCost;

        @BindView(R.id.tvStatus)
        TextView tvStatus;

        @BindView(R.id.tvOrderNo)
        TextView tvOrderNo;

        @BindView(R.id.btnPay)
        Button btnPay;

        @BindView(R.id.llRequestSalesReturn)
        LinearLayout llRequestSalesReturn;

        @BindView(R.id.tvRequestSalesReturnTime)
        TextView tvRequestSalesReturnTime;

        @BindView(R.id.tvRequestSalesReturnRemark)
        TextView tvRequestSalesReturnRemark;

        @BindView(R.id.llHandleSalesReturn)
        LinearLayout llHandleSalesReturn;

        @BindView(R.id.tvHandleSalesReturnTime)
        TextView tvHandleSalesReturnTime;

        @BindView(R.id.tvHandleSalesReturnRemark)
        TextView tvHandleSalesReturnRemark;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            btnPay.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * btnPay and the whole row share this handler. The view id tells them apart, and any id
         * other than btnPay counts as an order click.
         */
        @Override
        public void onClick(View v) {
            // Checked before the lookup, so no order is read when no listener is set.
            if (listener == null) return;
            Order order = orders.get(getWrappedPosition());
            switch (v.getId()) {
                case R.id.btnPay:
                    listener.onPayClicked(order);
                    break;
                default:
                    listener.onOrderClicked(order);
                    break;
            }
        }
    }

    public interface OrderActionListener {
        void onOrderClicked(Order order);
        void onPayClicked(Order order);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void addOrders(List<Order> newOrders) {
        if (newOrders != null && !newOrders.isEmpty()) {
            orders.addAll(newOrders);
        }
        // Notifies even when nothing was added, so replaceOrders with null or an empty list still
        // clears the shown rows.
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public Order getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        Order order = orders.get(position);
        List<Commodity> commodities = order.getCommodities();
        // Only the first commodity is shown; with no commodities, the picture and name are not set
        // here.
        if (commodities != null && !commodities.isEmpty()) {
            Commodity commodity  = commodities.get(0);
            Commodity.setCommodityImageView(commodity, vh.ivPic);
            vh.tvName.setText(commodity.getName());
        }
        Context context = vh.tvBuyDate.getContext();

        vh.tvOrderNo.setText(context.getString(R.string.order_id_param, order.getId()));
        vh.tvBuyDate.setText(context.getString(R.string.buy_date,
                DateUtils.formatDate(new Date(order.getTime()), 2)));
        vh.tvStatus.setText(context.getString(R.string.order_status,
                Order.statusToString(context, order.getStatus())));
        // Pay mode 3 (points) shows the points paid as a whole number; other modes show the money
        // total as currency.
        if (order.getPayMode() == 3) {
            vh.tvOrderCost.setText(context.getString(R.string.virtual_price,
                    MoneyFormatter.formatWithDecimals(order.getVirtualtTotalPrice(), 0)));
        } else {
            vh.tvOrderCost.setText(MoneyFormatter.formatCurrency(order.getTotalPrice(false)));
        }
        // Both return sections are set for every order, since holders are reused.
        vh.llRequestSalesReturn.setVisibility(View.GONE);
        vh.llHandleSalesReturn.setVisibility(View.GONE);
        // REQUEST_RETURN shows only the request section; AGREED_RETURN and REFUSED_RETURN show it
        // plus the handling section, each with its time and remark.
        if (order.getStatus() == Order.Status.REQUEST_RETURN ||
                order.getStatus() == Order.Status.AGREED_RETURN ||
                order.getStatus() == Order.Status.REFUSED_RETURN) {
            vh.llRequestSalesReturn.setVisibility(View.VISIBLE);
            vh.tvRequestSalesReturnTime.setText(context.getString(R.string.request_sales_return_time,
                    DateUtils.formatMillis(order.getReturnDate())));
            vh.tvRequestSalesReturnRemark.setText(order.getRemark());
            if (order.getStatus() == Order.Status.AGREED_RETURN ||
                    order.getStatus() == Order.Status.REFUSED_RETURN) {
                // Handled returns also show when the return was settled and with what remark.
                vh.llHandleSalesReturn.setVisibility(View.VISIBLE);
                vh.tvHandleSalesReturnTime.setText(context.getString(R.string.handle_sales_return_time,
                        DateUtils.formatMillis(order.getReturnResultDate())));
                vh.tvHandleSalesReturnRemark.setText(order.getRemarkResult());
            }
        }
        if (order.getStatus() == Order.Status.NONE_PAY && orders == null) {
            vh.btnPay.setVisibility(View.VISIBLE);
        } else {
            vh.btnPay.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated with attachToRoot false, since RecyclerView adds the row itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(R.layout.item_order_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Clears first, then reuses addOrders for the copy and the single notify.
     */
    public void replaceOrders(List<Order> orders) {
        this.orders.clear();
        addOrders(orders);
    }

    /**
     * Replaces any earlier listener; null makes taps do nothing.
     */
    public void setOnActionListener(OrderActionListener l) {
        listener = l;
    }
}
