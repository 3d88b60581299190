/*
 * Feeds a list widget with one row per User, showing the avatar, nickname and formatted account
 * name. setUsers only swaps the list reference and does not notify observers, so the caller must
 * trigger a refresh. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.example.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.core.util.avatar.AvatarLoader;

import com.example.bean.User;
import com.ljs.sxt.R;

import java.util.List;

public class AccountManagerAdapter extends BaseAdapter {


    /**
     * Null until setUsers runs; getCount then reports zero, while getItem and getView index the
     * list directly.
     */
    private List<User> users;

    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        if (null == users) {
            return 0;
        }
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a user.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_manager_list, null);
            holder = new ViewHolder(view);
            // Keeping the holder in the tag lets a recycled view skip the view lookups in the else
            // branch.
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        User user = users.get(position);
        Bitmap avatar = AvatarLoader.getInstance().loadAvatar(user.getAvatarFileName(), false);
        // When loadAvatar returns null, the default avatar drawable is shown.
        if (null == avatar) {
            holder.rivAvatar.setImageResource(R.drawable.avatar_def);
        } else {
            holder.rivAvatar.setImageBitmap(avatar);
        }

        holder.tvNickName.setText(user.getNickName());
        // account_show is a format string that takes the user name as its argument.
        holder.tvAccount.setText(parent.getContext().getString(R.string.account_show, user.getUserName()));

        return view;
    }

    static class ViewHolder {

        @BindView(R.id.rivAvatar)
        ImageView rivAvatar;

        @BindView(R.id.tvNickName)
        TextView tvNickName;

        @BindView(R.id.tvAccount)
        TextView tvAccount;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
