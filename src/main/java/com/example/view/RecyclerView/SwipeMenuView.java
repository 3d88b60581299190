/*
 * Builds one button per SwipeMenuItem, in list order, side by side. Each button is a centred
 * vertical column with the item's width, background and optional icon and title. Every button
 * carries its index as its view id and shares one click handler, which reports the menu and that
 * index to the listener. The adapter and position fields are only stored here for the view's
 * owner.
 */
package com.example.view.RecyclerView;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of menu buttons that SwipeMenuAdapter puts behind a swiped item.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    public interface OnSwipeItemClickListener {
        void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    private SwipeMenu menu;
    private SwipeMenuAdapter adapter;
    private OnSwipeItemClickListener onSwipeItemClickListener;
    private int position;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        // Width wraps content, so the row is as wide as all its buttons together.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i), i);
        }
    }

    private void addItem(SwipeMenuItem item, int index) {
        LinearLayout parent = new LinearLayout(getContext());
        // The index as id is how onClick tells which item was pressed.
        parent.setId(index);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(VERTICAL);
        parent.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        parent.setBackground(item.getBackground());
        parent.setOnClickListener(this);
        addView(parent);
        // Icon and title are each added only when present, icon first.
        if (item.getIcon() != null) {
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getIcon());
            parent.addView(icon);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            title.setTextColor(item.getTextColor());
            parent.addView(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (onSwipeItemClickListener != null) {
            // v is a button column, so its id is the item's index in getMenuItems.
            onSwipeItemClickListener.onSwipeItemClick(this, menu, v.getId());
        }
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onSwipeItemClickListener) {
        this.onSwipeItemClickListener = onSwipeItemClickListener;
    }

    public void setAdapter(SwipeMenuAdapter adapter) {
        this.adapter = adapter;
    }

    public SwipeMenuAdapter getAdapter() {
        return adapter;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
