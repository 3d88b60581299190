/*
 * Callback that receives a tapped row's adapter position and its bound item.
 */
package com.example.adapter;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
