/*
 * Builds one ViewPager page per User, with users sorted in their natural order. Each page shows
 * the avatar, nickname, account name and server name. A click passes the page's position, kept as
 * the view's Integer tag, to an OnPageClickListener. Pages are inflated fresh in instantiateItem
 * and removed in destroyItem. While there are users, getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged rebuilds every page.
 */
package com.example.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.core.util.avatar.AvatarLoader;

import com.example.bean.User;
import com.ljs.sxt.R;

import java.util.Collections;
import java.util.List;

public class AccountViewPageAdapter extends PagerAdapter implements View.OnClickListener  {
    private OnPageClickListener listener;
    private List<User> users;

    public AccountViewPageAdapter(OnPageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same list object setUsers stored, already sorted in place.
     */
    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
        // Sorts the caller's list in place, so the caller sees the new order too; User must be
        // Comparable, and a null list throws here.
        Collections.sort(this.users);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (users == null) {
            return 0;
        }
        return users.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-create each page on notifyDataSetChanged,
        // which picks up re-sorted or changed users.
        if (getCount() > 0) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_account_view_page, null);
        // onClick later casts this tag back to Integer to report the position.
        view.setTag(position);
        view.setOnClickListener(this);
        ViewHolder holder = new ViewHolder(view);
        User user = users.get(position);
        Bitmap avatar = AvatarLoader.getInstance().loadAvatar(user.getAvatarFileName(), false);
        if (null == avatar) {
            holder.ivAvatar.setImageResource(R.drawable.avatar_def);
        } else {
            holder.ivAvatar.setImageBitmap(avatar);
        }
        // An empty or null nickname hides the view with INVISIBLE, which keeps its space in the
        // layout.
        if (TextUtils.isEmpty(user.getNickName())) {
            holder.tvNickName.setVisibility(View.INVISIBLE);
        } else {
            holder.tvNickName.setText(user.getNickName());
            holder.tvNickName.setVisibility(View.VISIBLE);
        }
        holder.tvAccount.setText(user.getUserName());
        // getServerInfo is dereferenced directly, so each user needs server info.
        holder.tvServerName.setText(user.getServerInfo().getServerName());
        // The private-cloud badge is hidden on every page.
        holder.ivPrivateCloud.setVisibility(View.GONE);
        view.setTag(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the tag set in instantiateItem; without a listener the click is ignored.
            listener.onPageClick((Integer)v.getTag());
        }
    }

    /**
     * Looked up fresh for each page; nothing keeps the holder after instantiateItem returns.
     */
    static class ViewHolder {

        @BindView(R.id.vBackground)
        View vBackground;

        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;

        @BindView(R.id.ivPrivateCloud)
        ImageView ivPrivateCloud;

        @BindView(R.id.tvNickName)
        TextView tvNickName;

        @BindView(R.id.tvUserAccountHint)
        TextView tvUserAccountHint;

        @BindView(R.id.tvAccount)
        TextView tvAccount;

        @BindView(R.id.tvServerName)
        TextView tvServerName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the position of the clicked page in the sorted user list.
     */
    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
