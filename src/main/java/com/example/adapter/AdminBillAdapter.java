/*
 * Lists percentage orders in a RecyclerView. Each row shows the amount, creation time, order id
 * and a status line chosen by the numeric status code. Codes 3 to 5 also show the buyer's remark,
 * and only code 3 shows a handle button. A press on that button passes the row's order to an
 * OnOrderClickListener. setOrders replaces the list and refreshes every row; the listener is read
 * at click time, so it can be set at any point.
 */
package com.example.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.PercentageOrder;
import com.ljs.sxt.R;

import app.util.DateUtils;
import app.util.MoneyFormatter;

import java.util.Date;
import java.util.List;

public class AdminBillAdapter extends RecyclerView.Adapter<AdminBillAdapter.ViewHolder> {

    /**
     * Read on each button press rather than at bind time.
     */
    private OnOrderClickListener listener;
    /**
     * Null until setOrders runs; getItemCount then reports zero.
     */
    private List<PercentageOrder> orders;

    @Override
    public int getItemCount() {
        if (orders == null) {
            return 0;
        }
        return orders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PercentageOrder order = orders.get(position);
        // Any bound view's context is enough to read the string resources.
        Context context = holder.tvOrderCount.getContext();
        holder.tvOrderCount.setText(context.getString(R.string.money_param, MoneyFormatter.format(order.getAmount())));
        // The Date constructor treats getCreate_date as epoch milliseconds.
        String time = DateUtils.formatDate(new Date(order.getCreate_date()), 2);
        holder.tvOrderTime.setText(context.getString(R.string.time_param, time));
        holder.tvOrderNo.setText(context.getString(R.string.order_id_param, order.getOrder_id()));
        int status = order.getStatus();
        // Cases 0 to 5 each set the visibility of both tvRemark and btnHandle, because a recycled
        // holder keeps what the previous row set.
        switch (status) {
            // not yet arrived on the account
            case 0:
            case 1:
                // Codes 0 and 1 share this branch: a known end-pay date is shown as the accounting
                // date, otherwise the status reads not arrived.
                if (!TextUtils.isEmpty(order.getEnd_pay_date())) {
                    holder.tvStatus.setText(context.getString(R.string.accounting_date_param, order.getEnd_pay_date()));
                } else {
                    holder.tvStatus.setText(context.getString(R.string.status_param, context.getString(R.string.not_arrive_to_our_account)));
                }
                holder.tvRemark.setVisibility(View.GONE);
                holder.btnHandle.setVisibility(View.GONE);
                break;
            // buyer paid
            case 2:
                holder.tvStatus.setText(context.getString(R.string.status_param, context.getString(R.string.buyer_payed)));
                holder.tvRemark.setVisibility(View.GONE);
                holder.btnHandle.setVisibility(View.GONE);
                break;
            // buyer requested a return
            case 3:
                // This is the only status that reveals btnHandle.
                holder.tvStatus.setText(context.getString(R.string.status_param, context.getString(R.string.buyer_request_return)));
                holder.tvRemark.setVisibility(View.VISIBLE);
                holder.btnHandle.setVisibility(View.VISIBLE);
                // Remark text is set after it is made visible; codes 4 and 5 reuse the same remark
                // format.
                holder.tvRemark.setText(context.getString(R.string.buyer_request_return_remark, order.getRemark()));
                break;
            // returned
            case 4:
                holder.tvStatus.setText(context.getString(R.string.status_param, context.getString(R.string.returned_order)));
                holder.tvRemark.setVisibility(View.VISIBLE);
                holder.btnHandle.setVisibility(View.GONE);
                holder.tvRemark.setText(context.getString(R.string.buyer_request_return_remark, order.getRemark()));
                break;
            // return refused
            case 5:
                holder.tvStatus.setText(context.getString(R.string.status_param, context.getString(R.string.return_refused)));
                holder.tvRemark.setVisibility(View.VISIBLE);
                holder.btnHandle.setVisibility(View.GONE);
                holder.tvRemark.setText(context.getString(R.string.buyer_request_return_remark, order.getRemark()));
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_bill, parent, false);
        return new ViewHolder(view);
    }

    public void setOrders(List<PercentageOrder> orders) {
        this.orders = orders;
        // Redraws all rows; a null list is allowed and shows no rows.
        notifyDataSetChanged();
    }

    public void setOnActionListener(OnOrderClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tvOrderNo)
        TextView tvOrderNo;

        @BindView(R.id.tvOrderTime)
        TextView tvOrderTime;

        @BindView(R.id.tvOrderCount)
        TextView tvOrderCount;

        @BindView(R.id.tvStatus)
        TextView tvStatus;

        @BindView(R.id.tvRemark)
        TextView tvRemark;

        @BindView(R.id.btnHandle)
        Button btnHandle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Only the button reacts to clicks; the row itself has no listener.
            btnHandle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition maps the pressed row back to its order in the current list.
                listener.onOrderClick(orders.get(getLayoutPosition()));
            }
        }
    }

    public interface OnOrderClickListener {
        /**
         * Receives the order behind the pressed handle button.
         */
        void onOrderClick(PercentageOrder order);
    }
}
