/*
 * Lists users in a RecyclerView, one row per user, labeled with the user's server name followed by
 * the user name in parentheses. Row taps go through BaseClickAdapter, so the listener receives the
 * tapped position and its User.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.User;
import com.ljs.sxt.R;

import java.util.List;

public class UploadFileServerAdapter extends BaseClickAdapter<User, UploadFileServerAdapter.ViewHolder> {

    private List<User> users;

    /**
     * The user list stays null, so the adapter shows zero rows until setUsers is called.
     */
    public UploadFileServerAdapter() {

    }

    public UploadFileServerAdapter(List<User> users) {
        setUsers(users);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @NonNull
    @Override
    public UploadFileServerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forward_sub_server, parent, false);
        return new UploadFileServerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadFileServerAdapter.ViewHolder holder, int position) {
        User user = users.get(position);
        // For example, a server named Main with user admin shows as Main(admin). getServerInfo
        // must not return null.
        String title = user.getServerInfo().getServerName() + "(" + user.getUserName() + ")";
        holder.tvServerName.setText(title);
    }

    /**
     * Only stores the list. Callers must notify the adapter so that visible rows update.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    class ViewHolder extends BaseClickAdapter.BaseClickViewHolder {
        @BindView(R.id.tvServerName)
        TextView tvServerName;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so the User passed on is the one
            // currently bound to that row.
            int position = getLayoutPosition();
            dispatchItemClick(getLayoutPosition(), users.get(position));
        }
    }

}
