/*
 * Shows one card per store, each holding a nested RecyclerView of that store's commodities. Every
 * ViewHolder creates its own CommodityAdapter once, and binding only swaps in the store's
 * commodity list. A commodity click travels from the nested adapter to the holder, which looks up
 * the store at its position and forwards both to the OnCommodityClickListener.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Commodity;
import com.example.bean.ServerStore;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

public class ServerStoreAdapter extends RecyclerView.Adapter<ServerStoreAdapter.ViewHolder> {

    /**
     * Passed unchanged, together with serverConnection, to every nested CommodityAdapter.
     */
    private int commodityViewType;
    private ChatServiceApi serverConnection;
    private final List<ServerStore> stores;
    private OnCommodityClickListener itemClickListener;

    public ServerStoreAdapter(int commodityViewType, ChatServiceApi serverConnection) {
        this.commodityViewType = commodityViewType;
        this.serverConnection = serverConnection;
        stores = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ServerStore store = stores.get(position);
        holder.tvStoreName.setText(store.getName());
        // The adapter set in the ViewHolder constructor is reused, so recycling a card only
        // replaces its commodity list.
        CommodityAdapter adapter = ((CommodityAdapter) holder.rvCommodity.getAdapter());
        if (adapter != null) {
            adapter.setCommodities(store.getCommodities());
            adapter.notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_card, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements CommodityAdapter.OnItemClickListener {

        @BindView(R.id.tvStoreName)
        TextView tvStoreName;
        @BindView(R.id.rvCommodity)
        RecyclerView rvCommodity;

        public ViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
            LinearLayoutManager input_layoutManager = new LinearLayoutManager(rvCommodity.getContext());
            rvCommodity.setLayoutManager(input_layoutManager);
            // One nested adapter per holder; the holder itself listens for its item clicks.
            CommodityAdapter inputAdapter = new CommodityAdapter(commodityViewType, serverConnection);
            rvCommodity.setAdapter(inputAdapter);
            inputAdapter.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(Commodity commodity) {
            // getLayoutPosition picks the store this card currently shows; with no listener set,
            // the click is dropped.
            ServerStore store = stores.get(getLayoutPosition());
            if (itemClickListener != null) {
                itemClickListener.onItemClick(store, commodity);
            }
        }

    }

    public void setStores(List<ServerStore> stores) {
        // Copies into the adapter's own final list, so later changes to the caller's list have no
        // effect; the argument must not be null.
        this.stores.clear();
        this.stores.addAll(stores);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnCommodityClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnCommodityClickListener {
        void onItemClick(ServerStore store, Commodity commodity);
    }
}
