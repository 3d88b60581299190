/*
 * Lets the user pick contacts from a list and, for operation type 1, stores the picked JIDs for
 * the user's server through the bound service. onCreate takes its arguments from the saved state
 * or, on first start, from the intent extras. onSaveInstanceState writes back the same four keys,
 * so a recreated screen finds them. The adapter is filled by loadRosters in two steps. The title
 * bar's confirm button leads to submitSelection and then saveRosters, which closes the screen only
 * when the service reports success.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.RosterSelectorAdapter;
import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.ListView.LetterListView;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

public class RosterSelectorActivity extends MvpNothingActivity {

    @BindView(R.id.rosterRecyclerView)
    RecyclerView rosterRecyclerView;
    @BindView(R.id.llv)
    LetterListView llv;
    @BindView(R.id.tvEmptyList)
    TextView tvEmptyList;

    private RosterSelectorAdapter adapter;
    private ArrayList<String> existRosterJids;
    private User user;

    private int operationType;
    private String title;

    /**
     * Jumps the list to the first row of the touched letter's group. getGroupPosition returns -1
     * when no group has that letter, and then the list stays where it is.
     */
    private LetterListView.TouchingLetterListener letterListener = new LetterListView.TouchingLetterListener() {
        @Override
        public void onTouchingLetterChanged(String letter) {
            int position = adapter.getGroupPosition(letter);
            if (position != -1) {
                RecyclerView.LayoutManager layoutManager = rosterRecyclerView.getLayoutManager();
                layoutManager.scrollToPosition(position);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent, so after recreation the values come from
        // onSaveInstanceState rather than the launching intent.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }

        // Without "operationType" there is nothing to do, so the screen cancels at once.
        if (bundle == null || !bundle.containsKey("operationType")) {
            // An Activity must call super.onCreate on every path, even one that finishes at once,
            // or the platform throws SuperNotCalledException.
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        operationType = bundle.getInt("operationType");
        existRosterJids = bundle.getStringArrayList("existRostersJid");
        user = bundle.getParcelable("user");
        title = bundle.getString("title");

        // The arguments are read before super.onCreate, and the views are used only after it
        // returns.
        super.onCreate(savedInstanceState);

        adapter = new RosterSelectorAdapter(this, user, existRosterJids, true);
        rosterRecyclerView.setAdapter(adapter);
        rosterRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        llv.setOnTouchingLetterChangedListener(letterListener);
        // The letter index is wired but hidden, so its listener fires only if something later
        // makes llv visible.
        llv.setVisibility(View.GONE);

        loadRosters();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("operationType", operationType);
        outState.putStringArrayList("existRostersJid", existRosterJids);
        // These keys match the ones read in onCreate, including the spelling "existRostersJid", so
        // a change to one must be made in both places.
        outState.putParcelable("user", user);
        outState.putString("title", title);
    }

    /**
     * refresh() runs in the task given to SyimApp.executeAsync. refresh2() is then posted with
     * runOnUiThread, so it runs on the main thread and only after refresh() has returned.
     */
    private void loadRosters() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refresh2();
                    }
                });
            }
        });
    }

    /**
     * On true the screen shows a success toast and closes. On false it shows a failure toast and
     * stays open, so confirm can be pressed again.
     */
    private void saveRosters(final String serverId, final List<String> rosterJids) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // operation 1: the picked contacts become the server's cloud users ("file share permission")
                boolean result = getService().setCloudUsers(serverId, rosterJids);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            showToastWithRes(R.string.setting_succeed);
                            finish();
                        } else {
                            showToastWithRes(R.string.setting_failed);
                        }
                    }
                });
            }
        });
    }

    private void submitSelection() {
        // Only operation type 1 has an action, and for any other value confirm does nothing. Case
        // 1 needs user, with its server info, to have come in through the bundle.
        switch (operationType) {
            case 1: {
                List<String> rosterJids = adapter.getSelectedJids();
                saveRosters(user.getServerInfo().getServerId(), rosterJids);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_roster;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.setting);
    }

    @Override
    public void onConfirm() {
        submitSelection();
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    /** The title carries the confirm text ("setting"). */
    @Override
    protected boolean needsTitleBar() {
        return true;
    }
}
