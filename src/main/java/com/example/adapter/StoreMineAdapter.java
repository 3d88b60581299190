/*
 * Renders the menu rows and routes row clicks through BaseClickAdapter. onBindViewHolder picks
 * what each row shows from its string resource id, reading the ticket balance and the pay password
 * status from SxtService at bind time. ViewHolder.onClick passes the position and that id to
 * dispatchItemClick.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import app.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed menu of five entries. Each item is a string resource id, used both as the row label and
 * as the click payload.
 */
public class StoreMineAdapter extends BaseClickAdapter<Integer, StoreMineAdapter.ViewHolder> {
    private SxtService sxtService;

    /**
     * The order of the additions is the display order; onClick reads back the id at the clicked
     * position.
     */
    private final List<Integer> items;

    public StoreMineAdapter(SxtService sxtService) {
        this.sxtService = sxtService;
        items = new ArrayList<>();
        items.add(R.string.my_ticket);
        items.add(R.string.integral_exchange);
        items.add(R.string.admin_bill);
        items.add(R.string.my_order);
        items.add(R.string.pay_pwd);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvText.setText(items.get(position));
        // The ticket row hides acivFlag and shows the SxtService balance formatted with 0
        // decimals, read anew on each bind, so a rebind is needed to show a changed balance.
        if (items.get(position) == R.string.my_ticket) {
            holder.acivFlag.setVisibility(View.GONE);
            holder.tvHint.setVisibility(View.VISIBLE);
            String balance = MoneyFormatter.formatWithDecimals(sxtService.getTicketBalance(), 0);
            holder.tvHint.setText(String.valueOf(balance));
        } else if (items.get(position) == R.string.pay_pwd) {
            holder.acivFlag.setVisibility(View.VISIBLE);
            if (!sxtService.isPayPasswordSet()) {
                holder.tvHint.setVisibility(View.VISIBLE);
                holder.tvHint.setText(R.string.not_setup);
            } else {
                holder.tvHint.setVisibility(View.GONE);
            }
        } else {
            holder.acivFlag.setVisibility(View.VISIBLE);
            holder.tvHint.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_mine_items, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends BaseClickViewHolder {
        @BindView(R.id.tvText)
        TextView tvText;
        @BindView(R.id.tvHint)
        TextView tvHint;
        @BindView(R.id.acivFlag)
        AppCompatImageView acivFlag;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes items, so the click payload is the string resource id
            // shown on that row.
            int layoutPosition = getLayoutPosition();
            dispatchItemClick(layoutPosition, items.get(layoutPosition));
        }
    }
}
