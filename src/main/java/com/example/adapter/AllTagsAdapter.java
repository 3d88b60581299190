/*
 * Shows a list of tag strings and lets the user toggle each one, marking selected rows with
 * tvSelectFlag. Besides the current selection, it keeps two change logs, addedTags and
 * removedTags, which every click updates so that toggling a tag back cancels its earlier entry.
 * setSelectedTags seeds the selection and redraws all rows. The tag list is fixed at construction.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

public class AllTagsAdapter extends RecyclerView.Adapter<AllTagsAdapter.ViewHolder> {

    /**
     * Both logs stay null until the first click of their kind, so the getters can return null.
     */
    private List<String> addedTags;
    private List<String> removedTags;
    private List<String> tags;

    /**
     * Selection is tested by string equality, so rows with the same tag text share one selection
     * state.
     */
    private final List<String> selectedTags;

    public AllTagsAdapter(List<String> tags) {
        this.tags = tags;
        selectedTags = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_tags, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String tag = tags.get(position);
        holder.tvTag.setText(tag);
        if (selectedTags.contains(tag)) {
            holder.tvSelectFlag.setVisibility(View.VISIBLE);
        } else {
            holder.tvSelectFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (tags == null) {
            return 0;
        }
        return tags.size();
    }

    public void setSelectedTags(List<String> tags) {
        // A null list is ignored, which keeps the current selection.
        if (tags == null) {
            return;
        }
        // Copies the entries, so later changes to the caller's list do not affect the selection.
        selectedTags.clear();
        selectedTags.addAll(tags);
        notifyDataSetChanged();
    }

    public List<String> getAddedTags() {
        return addedTags;
    }

    public List<String> getRemovedTags() {
        return removedTags;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tvTag)
        TextView tvTag;

        @BindView(R.id.tvSelectFlag)
        TextView tvSelectFlag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            String tag = tags.get(position);
            // Example: an unselected tag T clicked twice; the first click gives addedTags [T], and
            // the second removes T from addedTags and gives removedTags [T].
            if (selectedTags.contains(tag)) {
                selectedTags.remove(tag);
                if (removedTags == null) {
                    removedTags = new ArrayList<>();
                }
                if (addedTags != null) {
                    addedTags.remove(tag);
                }
                removedTags.add(tag);
            } else {
                selectedTags.add(tag);
                if (addedTags == null) {
                    addedTags = new ArrayList<>();
                }
                if (removedTags != null) {
                    removedTags.remove(tag);
                }
                addedTags.add(tag);
            }
            // Redraws only the clicked row, which shows or hides its marker through
            // onBindViewHolder.
            notifyItemChanged(position);
        }
    }
}
