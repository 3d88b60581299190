/*
 * Splits a list of chat options into ViewPager pages of pageSize entries, each drawn as a
 * four-column RecyclerView grid. Every page gets its own grid adapter that knows only its page
 * index and maps row positions back into the shared options list. A tap on a grid cell is turned
 * back into that global index, and the matching ChatOption is passed to the registered listener.
 * The adapter also listens for page changes and calls notifyDataSetChanged on each selection.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.bean.ChatOption;
import com.example.view.RecyclerView.GridSpacingItemDecoration;
import com.ljs.sxt.R;

import java.util.List;

import log.Logger2;

public class ChatOptionPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private static final String TAG = "b";
    private OnChatOptionClickListener listener;
    private final List<ChatOption> options;
    private final int pageSize;

    public ChatOptionPagerAdapter(List<ChatOption> options, int pageSize) {
        this.options = options;
        this.pageSize = pageSize;
    }

    public ChatOptionPagerAdapter(List<ChatOption> options) {
        // With the default of 8 and four columns, a full page is two rows of four.
        this(options, 8);
    }

    /**
     * A null list counts as empty, so getCount returns 0 and no pages are built.
     */
    private int optionCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // After a page is removed, each remaining child is retagged with its current child index.
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setTag(Integer.valueOf(i));
        }
    }

    @Override
    public int getCount() {
        int count = optionCount();
        // pageSize must be positive, because a zero value would divide by zero here. Example: 10
        // options at 8 per page gives 10 % 8 = 2, so 10 / 8 + 1 = 2 pages, while 16 options give
        // exactly 2 pages.
        if (count % pageSize == 0) {
            return count / pageSize;
        }
        return count / pageSize + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view is inflated without a parent and then added to the container by hand. The
        // same view is returned as the page key, which isViewFromObject compares by identity.
        View ll = LayoutInflater.from(container.getContext()).inflate(R.layout.child_chat_option_page, null);
        RecyclerView rv = ll.findViewById(R.id.rvOption);
        rv.setLayoutManager(new GridLayoutManager(container.getContext(), 4));
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(0, 30, container.getContext().getColor(
            R.color.transparent));
        // Each page has a fresh grid adapter fixed to this page index, so that page always shows
        // the same slice of options.
        ChatOptionGridAdapter adapter = new ChatOptionGridAdapter(position);
        rv.addItemDecoration(decoration);
        rv.setAdapter(adapter);
        container.addView(ll);
        return ll;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Makes the ViewPager re-query the page count each time a page is selected.
        notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ChatOptionGridAdapter extends RecyclerView.Adapter<ChatOptionGridAdapter.OptionViewHolder> {
        private final int page;

        ChatOptionGridAdapter(int page) {
            this.page = page;
        }

        @Override
        public int getItemCount() {
            int size = optionCount();
            // Only the last page can be short. With 10 options and a page size of 8, page 1 is
            // last and shows 10 % 8 = 2 cells, while page 0 shows 8.
            if (page == getCount() - 1) {
                int remainder = size % pageSize;
                // a completely filled last page leaves no remainder
                return remainder == 0 ? pageSize : remainder;
            }
            return pageSize;
        }

        /**
         * For example, with a page size of 8, page 1 at position 1 maps to options index 9.
         */
        int getOptionIndex(int position) {
            return page * pageSize + position;
        }


        @Override
        public ChatOptionGridAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View ll = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_optin, null);
            return new OptionViewHolder(ll);
        }


        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            int index = getOptionIndex(position);
            // This relies on getItemCount keeping page * pageSize + position below the list size.
            ChatOption option = options.get(index);
            holder.icon.setBackgroundResource(option.getSelectorRes());
            holder.nameView.setText(option.getNameRes());
            // A disabled option is still drawn and still clickable; it only shows the overlay
            // icon.
            holder.disableIcon.setVisibility(option.isEnable() ? View.GONE : View.VISIBLE);
        }

        class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView icon;
            ImageView disableIcon;
            TextView nameView;

            public OptionViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivOptionIcon);
                disableIcon = itemView.findViewById(R.id.ivDisable);
                nameView = itemView.findViewById(R.id.tvOptionName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read at tap time and converted to the global index before the
                // option is looked up.
                int position = getLayoutPosition();
                int index = getOptionIndex(position);
                Logger2.debug(TAG, "点击item:" + position + ",options下标：" + index);
                if (listener != null) {
                    listener.onOptionClick(options.get(index));
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops click delivery.
     */
    public void setOnChatMoreOptionListener(OnChatOptionClickListener listener) {
        this.listener = listener;
    }

    public interface OnChatOptionClickListener {
        void onOptionClick(ChatOption option);
    }
}
