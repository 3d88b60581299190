package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.ServerInfo;
import com.example.bean.ServerListInfo;
import com.example.bean.User;
import com.ljs.sxt.R;

/**
 * Shows the users of the provider's server list. Every call reads from the provider, so the
 * adapter keeps no copy and reflects whatever list the provider returns at that moment.
 */
public class BookServerListAdapter extends BaseAdapter
{
    private ServerListProvider provider;
    private Context context;

    public BookServerListAdapter(Context context, ServerListProvider provider)
    {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero when the list is null, its users are null, or there are no users.
        return provider.getServerList() == null || provider.getServerList().getUsers() == null || provider.getServerList().getUsers().size() <= 0 ? 0 : provider.getServerList().getUsers().size();
    }

    @Override
    public Object getItem(int position) {
        return provider.getServerList().getUsers().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_book_server_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = provider.getServerList().getUsers().get(position);
        ServerInfo serverInfo = user.getServerInfo();
        holder.tvServerName.setText(serverInfo.getServerName());
        // The row whose server id matches the current user's uses the primary colour. With no
        // current user, every row uses the normal text colour.
        if(provider.getServerList().getCurrentUser() != null && user.getServerInfo().getServerId().equals(provider.getServerList().getCurrentUser().getServerInfo().getServerId()))
            holder.tvServerName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        else
            holder.tvServerName.setTextColor(context.getResources().getColor(R.color.text_content));
        // Message counts are keyed by server id.
        int messageCount = provider.getServerList().getMessageCounts().get(user.getServerInfo().getServerId());
        // Badge is hidden for 0 or less. It shows the number for 1 to 99 and the
        // more_message_count text from 100 up, e.g. 42 shows "42" and 150 shows the text.
        if(messageCount <= 0)
            holder.tvMessageCount.setVisibility(View.GONE);
        else
        {
            if(messageCount < 100)
            {
                holder.tvMessageCount.setText(String.valueOf(messageCount));
                holder.tvMessageCount.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tvMessageCount.setText(parent.getContext().getString(R.string.more_message_count));
                holder.tvMessageCount.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    static class ViewHolder
    {
        @BindView(R.id.tvServerName)
        TextView tvServerName;
        @BindView(R.id.tvMessageCount)
        TextView tvMessageCount;


        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    public interface ServerListProvider
    {
        ServerListInfo getServerList();
    }
}
