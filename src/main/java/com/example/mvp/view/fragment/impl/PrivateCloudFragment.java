/*
 * Lists the private cloud servers in a vertical RecyclerView and opens a screen from each row.
 * File management opens PrivateCloudActivity, and authorization management opens
 * RosterSelectorActivity with the server's current share list. Whether the feature is available is
 * read once in onCreate. When it is, the servers reload each time the fragment resumes or is shown
 * again while not hidden. Loading runs in two steps: the adapter fetches on a background executor,
 * then applies the pending result on the UI thread.
 */
package com.example.mvp.view.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.PrivateCloudServerAdapter;
import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpFragment;
import com.example.mvp.base.MvpView;
import com.example.mvp.view.activity.impl.PrivateCloudActivity;
import com.example.mvp.view.activity.impl.RosterSelectorActivity;
import com.ljs.sxt.R;

import app.common.Feature;
import app.common.FeatureChecker;
import app.mvp.presenter.PlaceholderPresenter;
import app.view.EmptyView;

import java.util.ArrayList;

public class PrivateCloudFragment extends BaseMvpFragment<Object, EmptyView, PlaceholderPresenter> implements MvpView {
    @BindView(R.id.rvPrivateCloud)
    RecyclerView rvPrivateCloud;
    @BindView(R.id.llContent)
    LinearLayout llContent;

    private PrivateCloudServerAdapter adapter;

    /**
     * Row callbacks from the adapter; each one receives the User whose server info identifies the
     * chosen server.
     */
    private PrivateCloudServerAdapter.ServerActionListener adapterListener = new PrivateCloudServerAdapter.ServerActionListener() {
        @Override
        public void onFileManage(User user) {
            openPrivateCloud(user);
        }

        @Override
        public void onAuthorizationManage(User user) {
            // These are the JIDs already sharing this user's server (its cloud users), passed on so
            // the selector can start from the current share list.
            ArrayList<String> rostersJid = getService().getCloudUserJids(user.getServerInfo().getServerId());

            Intent intent = new Intent(getContext(), RosterSelectorActivity.class);
            // The operation type, user, screen title and existing JIDs travel as extras under
            // these keys for RosterSelectorActivity to read.
            intent.putExtra("operationType", 1);
            intent.putExtra("user", user);
            intent.putExtra("title", "文件分享权限");
            intent.putExtra("existRostersJid", rostersJid);
            startActivity(intent);
        }
    };

    /**
     * Captured once in onCreate and not reread afterwards; when false, neither onResume nor
     * onHiddenChanged loads servers.
     */
    private boolean privateCloudEnabled;

    @Override
    public String getTitleText() {
        return getString(R.string.private_cloud);
    }

    public int getViewType() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 3;
    }

    @Override
    protected PlaceholderPresenter createPresenter() {
        return new PlaceholderPresenter();
    }

    protected boolean isLazy() {
        return true;
    }

    public boolean isRefreshable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_private_cloud;
    }

    /**
     * adapter.loadServers runs off the UI thread, then applyPendingServers is posted to the UI
     * thread where views may be changed; the nesting makes sure applying always follows loading.
     */
    public void loadServers() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                adapter.loadServers();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.applyPendingServers();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        privateCloudEnabled = FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_CLOUD);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reloads whenever a hide/show transaction makes the fragment visible, so the list is
        // current each time it appears.
        if (privateCloudEnabled && !hidden) {
            loadServers();
        }

        // Hiding the fragment also dismisses the soft keyboard through the host activity.
        if (hidden) {
            getActivity2().hideKeyboard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden fragments skip the reload here and load in onHiddenChanged when shown; a visible
        // one reloads on every resume.
        if (privateCloudEnabled && !isHidden()) {
            loadServers();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadServers uses this adapter, and its earliest callers, onResume and onHiddenChanged,
        // run after the view is created.
        adapter = new PrivateCloudServerAdapter(adapterListener);
        rvPrivateCloud.addItemDecoration(new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL));
        rvPrivateCloud.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPrivateCloud.setAdapter(adapter);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
    }

    @Override
    protected void onDestroyData() {
        super.onDestroyData();
    }

    /**
     * Passes the selected User as the only extra; being protected, a subclass can override it to
     * open a different screen.
     */
    protected void openPrivateCloud(User user) {
        Intent intent = new Intent(getContext(), PrivateCloudActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }
}
