package com.example.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.PreferentialCard;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows preferential cards in titled groups and handles taps on them, either as plain clicks or as
 * a multi-card selection. Each group is a map whose first entry holds the title as its key and the
 * card list as its value; getChildCount, getChild and both bind methods read that entry the same
 * way. A tap on a card row reaches onItemClicked through ContentViewHolder. In multi-select mode
 * it toggles the card in selectedCards after two conflict checks; otherwise it passes the card to
 * the listener. The mode is set only in the constructor.
 */
public class MyCardAdapter extends com.example.view.RecyclerView.ExpandableAdapter<PreferentialCard, MyCardAdapter.TitleViewHolder, MyCardAdapter.ContentViewHolder> {

    /**
     * Cards picked in multi-select mode, compared by equals. The list is null in single-select
     * mode, so every use sits behind a multiSelect check.
     */
    private final ArrayList<PreferentialCard> selectedCards;
    private CardActionListener listener;
    private boolean multiSelect;

    public interface CardActionListener {
        void onCardClicked(PreferentialCard card);        // onCardClicked invoked only when multiSelect is false.
        void onServerConflict(PreferentialCard card);
        void onTypeConflict(PreferentialCard card);
    }

    public MyCardAdapter(boolean multiSelect) {
        this.multiSelect = multiSelect;
        selectedCards = multiSelect ? new ArrayList<>() : null;
    }

    /**
     * True when the card's server id matches that of every selected card, and also when nothing is
     * selected. One mismatch returns false: with selected ids A and A, a card with id B is
     * refused.
     */
    private boolean isSameServerIdAsSelected(PreferentialCard card) {
        if (selectedCards.size() > 0) {
            for (PreferentialCard selectedCard : selectedCards) {
                if (!TextUtils.equals(selectedCard.getServerId(), card.getServerId())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when no selected card has the card's type, so at most one card per type can be
     * selected. An empty selection returns true.
     */
    private boolean isTypeUnselected(PreferentialCard card) {
        if (selectedCards.size() > 0) {
            for (PreferentialCard selectedCard : selectedCards) {
                if (selectedCard.getType() == card.getType()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Single-select mode only reports the click. Multi-select mode removes a card that is already
     * selected, or adds a new one only after it passes the server check and then the type check. A
     * card that fails both checks reports just the server conflict, and a refused card leaves the
     * selection unchanged and skips the refresh.
     */
    private void onItemClicked(int position) {
        PreferentialCard card = getItem(position);
        if (multiSelect) {
            boolean selectionChanged;
            if (selectedCards.contains(card)) {
                selectionChanged = selectedCards.remove(card);
            } else {
                if (!isSameServerIdAsSelected(card)) {
                    if (listener != null) {
                        listener.onServerConflict(card);
                    }
                    return;
                }
                if (!isTypeUnselected(card)) {
                    if (listener != null) {
                        listener.onTypeConflict(card);
                    }
                    return;
                }
                selectionChanged = selectedCards.add(card);
            }
            // Refreshes only when the list really changed.
            if (selectionChanged) {
                refresh2();
            }
        } else {
            if (listener != null) {
                listener.onCardClicked(card);
            }
        }
    }

    // Card at the given group and child position, or null when out of range.
    @Override
    public PreferentialCard getChild(int group, int position) {
        // Checks group bounds before getChildCount(group) so that o never reads a missing group.
        if (group < 0 || position < 0 || group >= getGroupCount() || position >= getChildCount(group)) {
            return null;
        }
        Map<String, List<PreferentialCard>> theMap = groups.get(group);
        Map.Entry<String, List<PreferentialCard>> entry = theMap.entrySet().iterator().next();
        List<PreferentialCard> list = entry.getValue();
        return list.get(position);
    }

    /**
     * Returns the live selection list, not a copy, so a caller's changes alter which rows show as
     * checked. Returns null in single-select mode.
     */
    public ArrayList<PreferentialCard> getSelectedCards() {
        return selectedCards;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    // Binds a card row.
    @Override
    public void onBindChildViewHolder(ContentViewHolder vh, int group, int position) {
        Map<String, List<PreferentialCard>> theMap = groups.get(group);
        Map.Entry<String, List<PreferentialCard>> entry = theMap.entrySet().iterator().next();
        List<PreferentialCard> list = entry.getValue();
        PreferentialCard card = list.get(position);
        // Types 0, 1 and 2 each pick their own label; any other type falls back to the same label
        // as type 1.
        if (card.getType() == 0) {
            vh.tvCardName.setText(R.string.card_from_system);
        } else if (card.getType() == 1) {
            vh.tvCardName.setText(R.string.preferential_card);
        } else if (card.getType() == 2) {
            vh.tvCardName.setText(R.string.card_service_year);
        } else {
            vh.tvCardName.setText(R.string.preferential_card);
        }
        vh.tvCardId.setText(card.getId());
        // The cast drops the fraction: a price of 12.9 shows as 12.
        vh.tvPrice.setText(String.valueOf((int) card.getPrice()));
        if (multiSelect) {
            vh.cbSelection.setVisibility(View.VISIBLE);
            vh.cbSelection.setChecked(selectedCards.contains(card));
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so rows have the same layout
            // in both modes.
            vh.cbSelection.setVisibility(View.INVISIBLE);
        }
    }

    // Binds a group title row.
    @Override
    public void onBindGroupViewHolder(TitleViewHolder vh, int group) {
        Map<String, List<PreferentialCard>> theMap = groups.get(group);
        Map.Entry<String, List<PreferentialCard>> entry = theMap.entrySet().iterator().next();
        String title = entry.getKey();
        // The title layout's root view is cast straight to TextView, so that layout must have a
        // TextView as its root.
        TextView tv = (TextView) vh.itemView;
        tv.setText(title);
    }

    // Creates a card row holder.
    @Override
    public ContentViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(R.layout.item_my_card, parent, false);
        return new ContentViewHolder(view);
    }

    // Creates a group title holder.
    @Override
    public TitleViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(R.layout.item_preferential_card_title, parent, false);
        return new TitleViewHolder(view);
    }

    // Number of groups.
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    // Number of cards in the given group.
    @Override
    public int getChildCount(int group) {
        // With no groups there are no children; otherwise the group index is assumed to be in
        // range.
        if (groups == null) {
            return 0;
        }
        Map<String, List<PreferentialCard>> theMap = groups.get(group);
        Map.Entry<String, List<PreferentialCard>> entry = theMap.entrySet().iterator().next();
        List<PreferentialCard> list = entry.getValue();
        return list.size();
    }

    public void setOnActionListener(CardActionListener l) {
        listener = l;
    }

    /**
     * Card row holder; its whole item view is the click target.
     */
    class ContentViewHolder extends com.example.view.RecyclerView.SwipeMenuAdapter.SwipeViewHolder implements View.OnClickListener {

        @BindView(R.id.tvCardName)
        TextView tvCardName;
        @BindView(R.id.tvCardId)
        TextView tvCardId;
        @BindView(R.id.tvPrice)
        TextView tvPrice;
        @BindView(R.id.cbSelection)
        CheckBox cbSelection;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClicked(getWrappedPosition());
        }
    }

    class TitleViewHolder extends com.example.view.RecyclerView.SwipeMenuAdapter.SwipeViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
