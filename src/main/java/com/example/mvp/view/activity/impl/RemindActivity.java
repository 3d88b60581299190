/*
 * Shows the subscribed servers, each with a reminder switch, and passes switch changes to the
 * presenter. The presenter returns the list through showGroupUsers and each update's outcome
 * through setItemSelected. Both post handler messages (1 and 3), so the list and switch changes
 * run in handleMessage. Two flags shared with the switch listener allow only one update at a time
 * and swallow the single switch callback caused when the result is written back.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.BindView;

import com.example.adapter.RemindSubServerAdapter;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.example.view.AbsListView.WrapContentListView;
import com.ljs.sxt.R;

import app.view.UserListView;
import app.mvp.presenter.RosterListPresenter;
import app.chat.view.MemberAdminView;

import java.util.List;

public class RemindActivity extends BaseMvpActivity<MemberAdminView, UserListView, RosterListPresenter>
        implements MemberAdminView {
    private RemindSubServerAdapter subServerAdapter;

    private List<User> subServers;

    @BindView(R.id.llSubServers)
    LinearLayout llSubServers;
    @BindView(R.id.wclvSubServers)
    WrapContentListView wclvSubServers;

    /**
     * True from updateRemind until message 3 applies the result; while it is set, new toggles do
     * not start another update.
     */
    private boolean settingInProgress;
    // used to ignore the switch callback caused by changing the switch programmatically.
    private boolean ignoreSwitchCallback;

    private RemindSubServerAdapter.RemindToggleListener remindSwitchListener = new RemindSubServerAdapter.RemindToggleListener() {
        @Override
        public void onRemindToggled(int position, Switch toggle, boolean isChecked) {
            // During an update, the first callback after handleMessage sets ignoreSwitchCallback
            // is treated as the programmatic flip and dropped; any other toggle only shows the "in
            // setting" toast. Otherwise the row's user and its new state go to updateRemind.
            if (settingInProgress) {
                if (ignoreSwitchCallback) {
                    ignoreSwitchCallback = false;
                } else {
                    showToastWithRes(R.string.in_setting);
                }
            } else {
                User user = (User) subServerAdapter.getItem(position);

                updateRemind(position, user, isChecked);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remind;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.message_remind);
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    @Override
    protected RosterListPresenter createPresenter() {
        return new RosterListPresenter();
    }

    @Override
    public void onBackNavigation() {
        finish();
    }

    @Override
    public void setItemSelected(int position, boolean selected) {
        // arg1 carries success as 1 or 0 and arg2 the row position; case 3 of handleMessage reads
        // both.
        Message msg = getHandler().obtainMessage();

        msg.what = 3;
        msg.arg1 = selected ? 1 : 0;
        msg.arg2 = position;

        msg.sendToTarget();
    }

    @Override
    public ChatServiceApi getService() {
        return getChatService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wclvSubServers.setDivider(getDrawable(R.drawable.inset_recyclerview_divider));
        wclvSubServers.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divide_line));

        // The list arrives later through showGroupUsers and message 1.
        requestSubServers();
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
    }

    public void requestSubServers() {
        presenter.loadRoster();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                refreshSubServerList();

                return true;

            case 3:
                // 2730 is the tag of the loading dialog opened in updateRemind.
                dismissLoadingDialog(2730);

                final User user = (User) subServerAdapter.getItem(msg.arg2);
                // Success writes the negation of this stored value and failure writes it back
                // unchanged. For example, a stored false becomes true on success, but stays false
                // on failure and the error dialog is shown.
                boolean originalRemind = user.isRemind();

                // Set before setRemindAt because that change can fire the switch listener, which
                // must then clear the flag instead of starting a new update.
                ignoreSwitchCallback = true;
                if (msg.arg1 == 1) {
                    subServerAdapter.setRemindAt(msg.arg2, !originalRemind);
                } else {
                    subServerAdapter.setRemindAt(msg.arg2, originalRemind);

                    showConfirmDialogWithRes(3003, R.string.set_remind, R.string.set_remind_failed);
                }

                // Toggles start updates again only after the outcome has been applied.
                settingInProgress = false;
                subServerAdapter.notifyDataSetChanged();

                return true;
        }

        return false;
    }

    @Override
    public void showGroupUsers(List<User> users) {
        // The list is kept for refreshSubServerList, which runs later from message 1.
        subServers = users;

        getHandler().sendEmptyMessage(1);
    }

    private synchronized void refreshSubServerList() {
        // A null or empty list hides the whole section. The adapter is created once and reused for
        // later lists.
        if (subServers != null && subServers.size() != 0) {
            if (subServerAdapter == null) {
                subServerAdapter = new RemindSubServerAdapter(remindSwitchListener);
                wclvSubServers.setAdapter(subServerAdapter);
            }

            subServerAdapter.setUsers(subServers);
            subServerAdapter.notifyDataSetChanged();
        } else {
            llSubServers.setVisibility(View.GONE);
        }
    }

    public void updateRemind(int position, User subscribedUser, boolean remind) {
        showLoadingDialogWithRes(2730, R.string.setting_now);

        settingInProgress = true;

        presenter.updateUser(position, subscribedUser, remind);
    }
}
