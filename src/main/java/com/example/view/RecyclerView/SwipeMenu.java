/*
 * Holds the menu items built for one swipeable row, together with its context and the int the
 * constructor stores as its view type; SwipeMenuAdapter creates one per bind.
 */
package com.example.view.RecyclerView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private Context context;
    private List<SwipeMenuItem> menuItems;
    // 视图类型区分项目
    private int viewType;

    public SwipeMenu(Context context, int position) {
        this.context = context;
        menuItems = new ArrayList<>();
        // The adapter position is stored as the view type, in line with the adapters'
        // position-as-view-type scheme.
        viewType = position;
    }

    public void addMenuItem(SwipeMenuItem menuItem) {
        this.menuItems.add(menuItem);
    }

    public Context getContext() {
        return context;
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    // 不修改已保存的值
    public void setViewType(int viewType) {
    }
}
