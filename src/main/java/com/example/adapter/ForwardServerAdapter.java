/*
 * Lists users in a plain ListView adapter, one row per user, each showing the server name from
 * that user's server info. Rows are recycled: a new row is inflated and its ViewHolder is kept in
 * the view's tag, and a reused row gets its holder back from that tag.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.User;
import com.ljs.sxt.R;

import java.util.List;

public class ForwardServerAdapter extends BaseAdapter {
    private List<User> users;

    /**
     * Only keeps the reference; the list redraws once notifyDataSetChanged is called.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the adapter can be attached before setUsers.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forward_sub_server, null);
            holder = new  ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = users.get(position);
        holder.tvServerName.setText(user.getServerInfo().getServerName());
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tvServerName)
        TextView tvServerName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
