/*
 * Lists the user's accounts and opens AccountInfoActivity for the one that is tapped. Each
 * onResume asks UserListPresenter to reload. The presenter answers through showMembers, which
 * stores the list and posts message 0, and handleMessage then hands that list to the adapter on
 * the handler's thread.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.example.adapter.AccountManagerAdapter;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.ljs.sxt.R;

import app.view.RefreshableView;
import app.mvp.presenter.UserListPresenter;
import app.chat.view.MemberListView;

import java.util.List;

/**
 *  账号管理界面
 * AccountManagerActivity
 *
 */

public class AccountManagerActivity extends BaseMvpActivity<MemberListView, RefreshableView, UserListPresenter> implements MemberListView {

    /**
     * Hand-off between showMembers and handleMessage; it holds the latest list until message 0 is
     * handled.
     */
    private List<User> accounts;
    private AccountManagerAdapter accountAdapter;

    @BindView(R.id.accountList)
    ListView accountList;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manager;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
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
        return getString(R.string.account_manage);
    }

    @Override
    protected UserListPresenter createPresenter() {
        return new UserListPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and click listener are set up in onCreate, before the first reload in
        // onResume can deliver data.
        accountAdapter = new AccountManagerAdapter();
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped adapter item is passed as the "user" extra, which AccountInfoActivity
            // reads in its onCreate.
            User user = (User) accountAdapter.getItem(position);
            Intent intent = new Intent(AccountManagerActivity.this, AccountInfoActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in AccountInfoActivity when the user comes
        // back.
        presenter.reload();
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the only one handled; it pushes the stored list into the adapter and
        // redraws the list.
        if (msg.what == 0) {
            accountAdapter.setUsers(accounts);
            accountAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void showMembers(List<User> members) {
        accounts = members;
        // Posting instead of touching the adapter directly keeps adapter changes on the handler's
        // thread.
        getHandler().sendEmptyMessage(0);
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
