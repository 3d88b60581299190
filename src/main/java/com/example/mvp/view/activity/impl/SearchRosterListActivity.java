/*
 * Shows a list built from search result names and lets the user send an add request for one row.
 * Names arrive in the "searchUserNames" intent extra and survive recreation through the
 * saved-state bundle. Once the service is bound it calls presenter.reloadGroup, and the
 * showBlacklist callback builds the adapter and posts message 0 so that handleMessage attaches it
 * to the list. A row's add action goes through onRosterAdded to presenter.joinGroup, and the
 * outcome comes back through setBlacklistEnabled as message 1, which closes the loading dialog and
 * then either updates the row or shows a failure dialog.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import butterknife.BindView;

import com.example.adapter.SearchRostersAdapter;
import com.example.mvp.base.BaseMvpActivity;
import com.ljs.sxt.R;

import app.chat.view.BlacklistView;
import app.view.ContactView;
import app.mvp.presenter.GroupPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchRosterListActivity extends BaseMvpActivity<BlacklistView, ContactView, GroupPresenter> implements
        BlacklistView, SearchRostersAdapter.RosterAddListener {

    private ArrayList<String> searchUserNames;
    private SearchRostersAdapter rosterAdapter;
    /**
     * Position of the row whose add request is in flight. Only one is held, so a second request
     * made before the first result arrives overwrites it.
     */
    private int pendingPosition;

    @BindView(R.id.list)
    ListView list;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_roster_list;
    }

    @Override
    public int getLoadingStyle() {
        return 0;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.search_friends);
    }

    @Override
    public void setBlacklistEnabled(boolean isSuccess) {
        Message msg = getHandler().obtainMessage();
        msg.what = 1;
        // A Message has no boolean field, so the flag travels in arg1 as 1 or 0, and handleMessage
        // tests arg1 == 1.
        msg.arg1 = isSuccess ? 1 : 0;
        msg.sendToTarget();
    }

    public void requestAddRoster(String userName) {
        presenter.joinGroup(userName);
    }

    @Override
    protected GroupPresenter createPresenter() {
        return new GroupPresenter();
    }

    public void loadSearchResults() {
        presenter.reloadGroup();
    }

    @Override
    public void onRosterAdded(int position, String userName) {
        pendingPosition = position;

        // Loading dialog id 161 must match the dismissLoadingDialog call in handleMessage case 1,
        // or the dialog stays open.
        showLoadingDialogWithRes(161, R.string.request_sending);
        requestAddRoster(userName);
    }

    @Override
    public void onBackNavigation() {
        this.finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                list.setAdapter(rosterAdapter);
                return true;
            case 1:
                dismissLoadingDialog(161);
                if (msg.arg1 == 1) {
                    rosterAdapter.addItem(pendingPosition);
                } else {
                    showMessageDialogWithRes(R.string.failed, R.string.add_roster_request_send_failed);
                }
                return true;
            default:
                break;
        }
        // Any other what code returns false, so the message is not treated as consumed.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch reads the names from the intent. After recreation they come from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            searchUserNames = getIntent().getExtras().getStringArrayList("searchUserNames");
        } else {
            searchUserNames = savedInstanceState.getStringArrayList("searchUserNames");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("searchUserNames", searchUserNames);
    }

    @Override
    public void showBlacklist(List<String> userNames) {
        // The adapter is built here but attached in handleMessage case 0, so the list view itself
        // is changed only from the handler.
        rosterAdapter = new SearchRostersAdapter(userNames, searchUserNames, this);
        getHandler().sendEmptyMessage(0);
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        loadSearchResults();
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
