/*
 * Shows one row per User, with a name and a Switch, for turning message reminders on or off. Each
 * row is built in code the first time and found again by child index when reused. setUsers
 * replaces the list and does not redraw, so the caller must notify the adapter. A user toggle only
 * reports the row position, the Switch and the new state to the listener. The adapter does not
 * change the User when the switch is toggled; the stored flag changes only through setRemindAt,
 * which writes 1 or 0 and redraws.
 */
package com.example.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-server rows of the message reminder screen: the server's name and a switch showing whether
 * its messages are announced. A toggle by the user goes to the RemindToggleListener.
 */
public class RemindSubServerAdapter extends BaseAdapter {

    public interface RemindToggleListener {
        void onRemindToggled(int position, Switch toggle, boolean isChecked);
    }

    private final RemindToggleListener listener;
    private List<User> users = new ArrayList<>();

    public RemindSubServerAdapter(RemindToggleListener listener) {
        this.listener = listener;
    }

    public void setUsers(List<User> users) {
        // A null list is stored as an empty list, so getCount and getView never see null. A
        // non-null list is kept by reference and not copied.
        this.users = users == null ? new ArrayList<User>() : users;
    }

    /** Sets the reminder flag of the row's user and redraws it. */
    public void setRemindAt(int position, boolean remind) {
        // A position outside the list throws IndexOutOfBoundsException. The flag is stored as 1
        // for on and 0 for off, and isRemind counts only 1 as on.
        users.get(position).setRemind(remind ? 1 : 0);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView name;
        final Switch toggle;
        // The TextView must be child 0 and the Switch child 1, because the reuse branch finds them
        // by these indexes. The name takes the free width because its width is 0 with weight 1.
        if (convertView == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 12dp to pixels for the screen's density, then truncates. At density 2.0
            // this gives 24 px on each side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            name = new TextView(parent.getContext());
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            toggle = new Switch(parent.getContext());
            row.addView(toggle);
        } else {
            row = (LinearLayout) convertView;
            name = (TextView) row.getChildAt(0);
            toggle = (Switch) row.getChildAt(1);
        }
        User user = users.get(position);
        // Uses the server's name when the user has ServerInfo, and the user name otherwise.
        name.setText(user.getServerInfo() == null ? user.getUserName() : user.getServerInfo().getServerName());
        // A reused row still has the previous row's listener. Clearing it first keeps setChecked
        // from reporting a change for some other position.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(user.isRemind());
        // Each bind makes a new listener that captures this row's position and Switch.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onRemindToggled(position, toggle, isChecked);
                }
            }
        });
        return row;
    }
}
