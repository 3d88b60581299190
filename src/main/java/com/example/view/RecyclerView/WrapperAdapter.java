/*
 * Base for adapters that wrap another adapter; it resolves through any chain of wrappers to the
 * innermost adapter. It forwards the item count, ids, attach/detach and observer registration to
 * that adapter. Because observers are registered on the innermost adapter, change notifications
 * have to be raised there, as ExpandableAdapter.refresh2 does.
 */
package com.example.view.RecyclerView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 这个Adapter直接继承自RecyclerView.Adapter,所以，泛型直接使用RecyclerView.ViewHolder
 */
public abstract class WrapperAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private RecyclerView.Adapter innerAdapter;

    public WrapperAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    @Override
    public int getItemCount() {
        return getInnermostAdapter().getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return getInnermostAdapter().getItemId(position);
    }

    /**
     * 获取最内层的Adapter，即有具体数据的Adapter
     */
    public RecyclerView.Adapter getInnermostAdapter() {
        RecyclerView.Adapter adapter = innerAdapter;
        // Each wrapper's own call already unwraps fully, so this loop ends after one step even for
        // nested wrappers.
        while (adapter instanceof WrapperAdapter) {
            adapter = ((WrapperAdapter) adapter).getInnermostAdapter();
        }
        return adapter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        getInnermostAdapter().onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        getInnermostAdapter().onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        getInnermostAdapter().registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        getInnermostAdapter().unregisterAdapterDataObserver(observer);
    }
}
