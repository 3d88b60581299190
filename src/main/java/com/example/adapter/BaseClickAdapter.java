/*
 * Forwards taps on RecyclerView rows to one optional item-click listener. Subclass view holders
 * register themselves as their row's click handler and report the tapped position and bound item
 * through dispatchItemClick.
 */
package com.example.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseClickAdapter<T, VH extends BaseClickAdapter.BaseClickViewHolder> extends RecyclerView.Adapter<VH> {

    protected OnItemClickListener<T> listener;

    /**
     * Clicks that arrive before setOnItemClickListener is called, or after it is set to null, are
     * dropped.
     */
    protected void dispatchItemClick(int position, T item) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public abstract class BaseClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BaseClickViewHolder(View itemView) {
            super(itemView);
            // The holder handles its whole row, so a concrete subclass must implement onClick.
            itemView.setOnClickListener(this);
        }

    }

}
