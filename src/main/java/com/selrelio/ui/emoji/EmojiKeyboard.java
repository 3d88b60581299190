/*
 * Builds its whole layout in the constructor: a seven-column grid of faces wrapped as the only
 * page of a pager, then a backspace button below. Both the grid and the button forward taps to the
 * listener set by setEventListener and do nothing while it is null. Grid positions index the same
 * code list the adapter draws from, so a tapped cell reports the code of the face it shows.
 */
package com.selrelio.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ljs.sxt.R;
import com.selrelio.emoji.util.EmojiUtil;
import com.selrelio.emoji.util.EmojiViewPageAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Face keyboard: the faces of EmojiUtil in a grid page and a backspace key; picks go to the listener.
 */
public class EmojiKeyboard extends LinearLayout {
    /**
     * Taken once per keyboard; getFaceCodes returns a new list, so this copy is not shared.
     */
    private final List<String> mCodes = EmojiUtil.getInstance().getFaceCodes();
    private EventListener mListener;

    public EmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(new FaceAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null)
                    mListener.onEmojiSelected(mCodes.get(position));
            }
        });
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new EmojiViewPageAdapter(Collections.singletonList(grid)));
        // The pager gets a fixed height from emoji_keyboard_height; the button keeps its own size.
        addView(pager, LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.emoji_keyboard_height));
        ImageButton backspace = new ImageButton(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onBackspace();
            }
        });
        addView(backspace, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public interface EventListener {
        void onBackspace();

        void onEmojiSelected(String key);
    }

    private class FaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCodes.size();
        }

        @Override
        public Object getItem(int position) {
            return mCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled ImageView or creates one; size and image are set on every call.
            ImageView face = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            int size = getResources().getDimensionPixelSize(R.dimen.emoji_face_size);
            face.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // Looks the drawable up by name at run time, e.g. id 01 gives emoji_sprite_01;
            // getIdentifier returns 0 when no such drawable exists.
            face.setImageResource(getResources().getIdentifier("emoji_sprite_" + EmojiUtil.getInstance().getFaceId(mCodes.get(position)),
                    "drawable", getContext().getPackageName()));
            return face;
        }
    }
}
