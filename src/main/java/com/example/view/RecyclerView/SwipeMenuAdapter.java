/*
 * Wraps another adapter so that each row sits inside an inflated SwipeItemLayout. The layout's
 * content area holds the inner row view, and its menu area is rebuilt on every bind from the
 * SwipeMenuCreator. Creation and binding are forwarded to the innermost adapter, with
 * SwipeViewHolder carrying the inner holder through. The adapter listens to every row's swipe
 * layout and keeps at most one recorded as open: opening or starting to drag any row closes the
 * others. Menu item clicks go to OnMenuItemClickListener, and a true result closes the open menus.
 */
package com.example.view.RecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jiang.android.lib.widget.SwipeItemLayout;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

// 包装recyclerView的Adapter
public class SwipeMenuAdapter<VH extends SwipeMenuAdapter.SwipeViewHolder> extends
        WrapperAdapter<VH> implements SwipeMenuView.OnSwipeItemClickListener, SwipeItemLayout.SwipeListener {

    private Context context;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Rows currently open; onSwipeLayoutOpened cuts this back to the one just opened.
     */
    private List<SwipeItemLayout> openedLayouts = new ArrayList<>();
    private SwipeMenuCreator menuCreator;

    public SwipeMenuAdapter(Context context, RecyclerView.Adapter adapter) {
        super(adapter);
        // Registering as the wrapper makes ExpandableAdapter.refresh2 install this adapter instead
        // of itself.
        if (adapter instanceof ExpandableAdapter) {
            ((ExpandableAdapter) adapter).setWrapperAdapter(this);
        }
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the adapter position here; the inner adapter turns it into the value its own
        // onCreateViewHolder expects, which for ExpandableAdapter is the position again.
        RecyclerView.ViewHolder holder = getInnermostAdapter().onCreateViewHolder(parent, getInnermostAdapter()
                .getItemViewType(viewType));
        Log.d("CreateViewHolder", "position=" + viewType + ",viewHolder = " + holder.getClass());
        View itemView = createItemView(parent, holder, viewType, getInnermostAdapter().getItemViewType(viewType));
        // The new holder's itemView is the swipe layout, while the inner holder keeps its own view
        // nested inside llContent.
        SwipeViewHolder result = new SwipeViewHolder(itemView, holder);
        return (VH) result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        // The cast holds as long as createItemView returns a SwipeItemLayout.
        SwipeItemLayout swipeItemLayout = (SwipeItemLayout) holder.itemView;
        // Routes this row's open, close and drag events to the single-open bookkeeping below.
        swipeItemLayout.setDelegate(this);

        // 这里不知道是那个类型的holder，所以需要使用其wrapperHolder，继续绑定数据
        getInnermostAdapter().onBindViewHolder(holder.getWrappedHolder(), position);

        //若是创建了菜单列表，就会添加视图和数据
        if (menuCreator != null) {
            LinearLayout menuLayout = (LinearLayout) swipeItemLayout.findViewById(R.id.llMenu);
            LinearLayout contentLayout = (LinearLayout) swipeItemLayout.findViewById(R.id.llContent);
            // Holders are recycled, so the previous row's menu is removed before a fresh one is
            // built for this position.
            menuLayout.removeAllViews();
            SwipeMenu menu = new SwipeMenu(context,position);
            menu.setViewType(getInnermostAdapter().getItemViewType(position));
            menuCreator.create(menu);

            SwipeMenuView menuView = new SwipeMenuView(menu);
            menuView.setOnSwipeItemClickListener(this);
            menuView.setAdapter(this);
            // Stored so that onSwipeItemClick can report which row's menu was clicked.
            menuView.setPosition(position);
            menuLayout.addView(menuView);

            // 设置高度
            LinearLayout.LayoutParams menuLayoutParams = (LinearLayout.LayoutParams) menuView.getLayoutParams();
            Log.d("layoutParamsName","layoutParamsName="+menuLayoutParams.getClass().getName());
            int contentWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            int contentHeight = LinearLayout.LayoutParams.MATCH_PARENT;
            contentLayout.measure(contentWidth, contentHeight);
            // 设置menu视图的高度为contentView的测量高度
            menuLayoutParams.height = contentLayout.getMeasuredHeight();
            menuView.setLayoutParams(menuLayoutParams);
            menuView.requestLayout();
        }
    }

    /**
     * 获取设置的itemViewType
     */
    @Override
    public final int getItemViewType(int position) {
        // The position itself is the view type, as in ExpandableAdapter, so onCreateViewHolder
        // learns which row it is building.
        return position;
    }

    public void closeOpenedMenus() {
        // a closing layout reports back (onSwipeLayoutClosed), which takes it off the list
        for (SwipeItemLayout swipeMenuLayout : new ArrayList<>(openedLayouts)) {
            swipeMenuLayout.close();
        }
        // Leaves the list empty whether or not every close reported back.
        openedLayouts.clear();
    }

    @Override
    public void onSwipeLayoutClosed(SwipeItemLayout swipeMenuLayout) {
        openedLayouts.remove(swipeMenuLayout);
    }

    @Override
    public void onSwipeLayoutOpened(SwipeItemLayout swipeMenuLayout) {
        // Others are closed first, so only the newly opened row stays recorded.
        closeOpenedMenus();
        openedLayouts.add(swipeMenuLayout);
    }

    @Override
    public void onSwipeLayoutStartDrag(SwipeItemLayout swipeMenuLayout) {
        // Starting to drag any row closes every open row.
        closeOpenedMenus();
    }

    @Override
    public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        // Menus close only when the listener returns true; with no listener set, a click does
        // nothing.
        if (onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index)) {
            closeOpenedMenus();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    // 创建菜单的父视图
    protected View createItemView(ViewGroup parent, RecyclerView.ViewHolder holder, int position, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        SwipeItemLayout swipeItemLayout = (SwipeItemLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.swipe_menu_layout, parent, false);
        LinearLayout contentLayout = (LinearLayout) swipeItemLayout.findViewById(R.id.llContent);
        // The inner holder's view becomes the content child, so it must not already have a parent.
        contentLayout.addView(holder.itemView);
        return swipeItemLayout;
    }

    public boolean isSwipeEnabled() {
        return true;
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 包装具体RecyclerView的ViewHolder
     */
    public static class SwipeViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView.ViewHolder wrappedHolder;
        private SwipeViewHolder parentHolder;

        /**
         * This constructor leaves getWrappedHolder returning null.
         */
        public SwipeViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public SwipeViewHolder(View itemView, RecyclerView.ViewHolder wrappedHolder) {
            super(itemView);
            this.wrappedHolder = wrappedHolder;
            // When this wraps another SwipeViewHolder, the inner one records this holder as its
            // parent, so position queries climb to the outermost holder.
            if (wrappedHolder instanceof SwipeViewHolder) {
                ((SwipeViewHolder) wrappedHolder).setParentHolder(this);
            }
        }

        public int getWrappedPosition() {
            if (parentHolder == null) {
                // The outermost holder is the one RecyclerView lays out, so its layout position is
                // the one that counts.
                return getLayoutPosition();
            } else {
                return parentHolder.getWrappedPosition();
            }
        }

        RecyclerView.ViewHolder getWrappedHolder() {
            return wrappedHolder;
        }

        public void setParentHolder(SwipeViewHolder parentHolder) {
            this.parentHolder = parentHolder;
        }
    }
}
