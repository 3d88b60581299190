/*
 * Lets each row of a ListView slide sideways to reveal a row of buttons. setAdapter wraps the
 * caller's adapter in MenuAdapter, which puts every row view into a SwipeRowLayout and asks the
 * SwipeMenuCreator for that row's items. Touch handling records the down point and the row under
 * it, takes over once a mostly horizontal move passes the touch slop, slides the row with the
 * finger and on release snaps it open or shut. Touching another row closes the open one, and a
 * button click closes it unless the listener keeps it.
 */
package com.huawei.phsm.SwipeMenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide sideways to show a menu of buttons built by a SwipeMenuCreator.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Sign used in the offset arithmetic: an offset is the distance slid, and multiplying by
     * direction turns it into a translation and turns finger movement into offset.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Offset of touchRow when the finger went down, so dragging an already open row continues from
     * its open position.
     */
    private int startOffset;
    /**
     * Row under the current gesture, or null when that row has no menu items; openedRow is the row
     * left fully open, if any.
     */
    private SwipeRowLayout touchRow;
    private SwipeRowLayout openedRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /** DIRECTION_LEFT (1): rows slide left, menu on the right; DIRECTION_RIGHT (-1): the other way. */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** The adapter that was set, without the menu and header wrappers. */
    public ListAdapter getContentAdapter() {
        ListAdapter adapter = getAdapter();
        // Unwraps repeatedly because the list may put a header/footer wrapper around MenuAdapter,
        // e.g. header wrapper, then MenuAdapter, then the caller's adapter.
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    public void closeMenu() {
        if (openedRow != null) {
            openedRow.setOffset(0);
            openedRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here too, since onTouchEvent does not see the down event when a child view
            // consumes it.
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            // Intercepting takes the rest of the gesture from the child, so a drag that starts
            // over a clickable view still becomes a swipe.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // pointToPosition gives a list position, or INVALID_POSITION (-1) off the rows;
        // subtracting the first visible position makes it a child index, and getChildAt yields
        // null for an out-of-range index.
        View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        touchRow = child instanceof SwipeRowLayout && ((SwipeRowLayout) child).hasMenu() ? (SwipeRowLayout) child : null;
        if (openedRow != null && openedRow != touchRow) {
            closeMenu();
        }
        startOffset = touchRow == null ? 0 : touchRow.offset;
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A swipe needs a row with a menu, horizontal travel beyond the slop and more horizontal
        // than vertical travel; e.g. slop 8, dx 12, dy 5 qualifies, while dx 12, dy 15 does not.
        return touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isSwipe(ev)) {
                    swiping = true;
                    // A synthetic cancel ends the list's own press, click and scroll handling for
                    // this gesture before the row starts moving.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Example with DIRECTION_LEFT: start offset 0 and the finger moving 60 px left
                    // (dx -60) give offset 60; setOffset clamps it between 0 and the menu width.
                    touchRow.setOffset(startOffset - (int) (ev.getX() - downX) * direction);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Released past half the menu width the row snaps open, otherwise shut; e.g.
                    // with a menu 200 px wide, offset 120 opens and 90 closes.
                    if (touchRow.offset > touchRow.getMenuWidth() / 2) {
                        touchRow.setOffset(touchRow.getMenuWidth());
                        openedRow = touchRow;
                    } else {
                        touchRow.setOffset(0);
                        openedRow = null;
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onMenuButtonClick(SwipeRowLayout row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            // The listener returning true leaves the row open; with no listener the row always
            // closes.
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            row.setOffset(0);
            if (openedRow == row) {
                openedRow = null;
            }
        }
    }

    /** Puts each row of the adapter into a SwipeRowLayout with the row's menu behind it. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRowLayout row = convertView instanceof SwipeRowLayout ? (SwipeRowLayout) convertView : null;
            // A recycled row hands its content view back to the wrapped adapter for reuse.
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            // A new menu is built on each getView, so the creator runs again every time a row is
            // shown; disabled rows get an empty menu, which hasMenu treats as no menu.
            SwipeMenu menu = new SwipeMenu(getContext());
            // the app's menu creators read the row's position from the menu's view type ("取viewType来作为item的position")
            menu.setViewType(position);
            if (menuCreator != null && adapter.isEnabled(position)) {
                menuCreator.createMenu(menu);
            }
            // A new row is made when none is recycled or the adapter returned a different content
            // view than the one the row holds.
            if (row == null || row.content != content) {
                row = new SwipeRowLayout(getContext(), content);
            }
            row.bind(position, menu);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /** One row: the adapter's view in front, the menu buttons behind it on the swipe side. */
    private class SwipeRowLayout extends FrameLayout {
        final View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;
        /**
         * How far the content is slid, from 0 when closed to the menu's laid-out width when open.
         */
        int offset;

        SwipeRowLayout(Context context, View content) {
            super(context);
            this.content = content;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // The menu is added first so it sits behind the content, which is added afterwards and
            // drawn over it.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // The content keeps a fixed pixel height from its own layout params, otherwise wraps
            // its content; its width always fills the row.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp != null && lp.height > 0 ? lp.height : LayoutParams.WRAP_CONTENT));
        }

        void bind(int position, SwipeMenu menu) {
            this.position = position;
            this.menu = menu;
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(createButton(menu.getMenuItem(i), i));
            }
            setOffset(0);
        }

        private View createButton(SwipeMenuItem item, final int index) {
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                button.addView(icon);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                // A zero colour and a non-positive size count as unset, leaving the TextView's
                // defaults.
                if (item.getTitleColor() != 0) {
                    title.setTextColor(item.getTitleColor());
                }
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.addView(title);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(SwipeRowLayout.this, index);
                }
            });
            return button;
        }

        boolean hasMenu() {
            return menu != null && !menu.getMenuItems().isEmpty();
        }

        int getMenuWidth() {
            // Zero before the first layout, so setOffset then clamps every offset to 0.
            return menuView.getWidth();
        }

        void setOffset(int offset) {
            this.offset = Math.max(0, Math.min(offset, getMenuWidth()));
            // With DIRECTION_LEFT an offset of 60 translates the content by -60, sliding it left
            // to uncover the menu on the right.
            content.setTranslationX(-this.offset * direction);
            // Hidden while closed so the buttons can neither be seen nor tapped behind the
            // content.
            menuView.setVisibility(this.offset > 0 ? VISIBLE : INVISIBLE);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The FrameLayout places the menu at its start edge; it is then moved to the right
            // edge when rows slide left, so it lies on the side the content uncovers.
            super.onLayout(changed, left, top, right, bottom);
            int width = right - left;
            int menuWidth = menuView.getMeasuredWidth();
            int menuLeft = direction == DIRECTION_LEFT ? width - menuWidth : 0;
            menuView.layout(menuLeft, 0, menuLeft + menuWidth, bottom - top);
        }
    }
}
