/*
 * Hosts two server pages, index 0 and index 1, inside the bound content frame. It marks the
 * selected page by recoloring the two tab labels and showing the matching flag view. Tab clicks
 * and outside requests go through switchServerPage to the presenter, while setPage records
 * selectedServer and restyles the tabs. A page request that arrives before the view exists is
 * parked in pendingServer and applied in onViewCreated, which otherwise opens page 0 on a fresh
 * start. After that, isViewReady lets later requests switch at once.
 */
package com.example.mvp.view.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ContentFrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.BaseMvpFragment;
import com.example.mvp.view.activity.impl.ChooseWayToLoginRegisterActivity;
import com.ljs.sxt.R;

import app.view.ServerPagerView;
import app.mvp.presenter.FragmentPresenter;
import app.server.view.ServerPageView;

public class AddressBookFragment extends BaseMvpFragment<ServerPageView, ServerPagerView, FragmentPresenter> implements ServerPageView {

    @BindView(R.id.btnMainServer)
    TextView btnMainServer;
    @BindView(R.id.btnSubServer)
    TextView btnSubServer;
    @BindView(R.id.vMainSelectedFlag)
    View vMainSelectedFlag;
    @BindView(R.id.vSubSelectedFlag)
    View vSubSelectedFlag;
    @BindView(R.id.addressBokFragmentContent)
    ContentFrameLayout fragmentContent;
    /**
     * Index last given to setPage; refreshMainServerPage acts only while it is 0.
     */
    private int selectedServer;
    private boolean isViewReady;
    // 0: nothing requested, 11: main server, any other value: sub server
    private int pendingServer = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_address_book;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.menu_address_book);
    }

    public int getTabIndex() {
        return 1;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return new FragmentPresenter();
    }

    @Override
    public int getRightIconRes() {
        return R.drawable.icon_join_server;
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
    }

    @Override
    public int getContentId() {
        // Reads the bound frame's id, so it works only after view binding has set fragmentContent.
        return fragmentContent.getId();
    }

    public void refreshMainServerPage() {
        if (selectedServer == 0) {
            // The cast assumes the presenter keeps a MainServerFragment at index 0.
            MainServerFragment fragment = (MainServerFragment) presenter.getFragment(0);
            fragment.onUserInfoChanged();
        }
    }

    public void switchServerPage(int index) {
        presenter.showFragment(index);
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(getHostContext(), ChooseWayToLoginRegisterActivity.class);
        intent.putExtra("intentionType", 0);
        startActivity(intent);
    }

    /**
     * Example: a call with 11 before onViewCreated stores 11, and onViewCreated later opens page
     * 0. A call with 5 after onViewCreated switches straight to page 1.
     */
    public void onServerTabRequested(int server) {
        if (isViewReady) {
            if (server == 11) {
                switchServerPage(0);
            } else {
                switchServerPage(1);
            }
        } else {
            pendingServer = server;
        }
    }

    @Override
    public void setPage(int index) {
        selectedServer = index;
        // Index 0 gives the main label the content color and shows its flag; any other index does
        // the same for the sub label.
        if (index == 0) {
            btnMainServer.setTextColor(getResources().getColor(R.color.text_content));
            btnSubServer.setTextColor(getResources().getColor(R.color.text_hint));
            vMainSelectedFlag.setVisibility(View.VISIBLE);
            vSubSelectedFlag.setVisibility(View.INVISIBLE);
        } else {
            btnMainServer.setTextColor(getResources().getColor(R.color.text_hint));
            btnSubServer.setTextColor(getResources().getColor(R.color.text_content));
            vMainSelectedFlag.setVisibility(View.INVISIBLE);
            vSubSelectedFlag.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.btnMainServer,
            R.id.btnSubServer})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMainServer:
                switchServerPage(0);
                break;
            case R.id.btnSubServer:
                switchServerPage(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Do nothing.
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When saved state is present nothing is switched here, so a request parked before
        // recreation is not applied.
        if (savedInstanceState == null) {
            if (pendingServer != 0) {
                if (pendingServer == 11) {
                    switchServerPage(0);
                } else {
                    switchServerPage(1);
                }
            } else {
                switchServerPage(0);
            }
        }
        // Set only after the pending request is handled, so calls made before this point are
        // parked and not lost.
        isViewReady = true;
    }
}
