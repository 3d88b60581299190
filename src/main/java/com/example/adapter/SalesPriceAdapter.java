/*
 * Lists tiered sales prices, one row per SalesPrice, with the formatted price and the quantity
 * range it covers. The range text depends on row position: the last row is shown as open-ended, so
 * the last element must be the highest tier.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.SalesPrice;
import com.ljs.sxt.R;

import app.util.CommodityChecks;
import app.util.MoneyFormatter;

import java.util.List;

public class SalesPriceAdapter extends RecyclerView.Adapter<SalesPriceAdapter.ViewHolder> {
    private List<SalesPrice> salesPrices;

    public SalesPriceAdapter(List<SalesPrice> salesPrices) {
        this.salesPrices = salesPrices;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return salesPrices == null ? 0 : salesPrices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SalesPrice sp = salesPrices.get(position);

        Context context = holder.tvPrice.getContext();

        String salesPrice = MoneyFormatter.format(sp.getSales_price());
        holder.tvPrice.setText(context.getString(R.string.price, salesPrice));

        String tiered;
        // The last row shows only its lower bound, so a begin of 10 gives "≥10". Other rows show
        // "begin-end", such as "1-9".
        if (position == getItemCount() - 1) {
            tiered = "\u2265" + sp.getRange_begin();
        } else {
            tiered = sp.getRange_begin() + "-" + sp.getRange_end();
        }

        // Goods matched by CommodityChecks.isSpecialId get no tier label and a per-year suffix on
        // the price instead. INVISIBLE keeps the label's space, so the row layout does not shift.
        if (!CommodityChecks.isSpecialId(sp.getGood_id())) {
            holder.tvTiered.setText(context.getString(R.string.tiered, tiered));
            holder.tvTiered.setVisibility(View.VISIBLE);
        } else {
            // The suffix does not pile up on recycled rows, because tvPrice was set afresh just
            // above.
            holder.tvPrice.setText(holder.tvPrice.getText().toString() + "/年");
            holder.tvTiered.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tiered_pricing, parent, false);
        return new ViewHolder(itemView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvPrice)
        TextView tvPrice;
        @BindView(R.id.tvTiered)
        TextView tvTiered;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
