/*
 * Lets the user pick contacts of the current account. The list adapter is built only after the
 * chat service is bound, because it needs the service's current user. Members passed in
 * existRostersJid are handed to the adapter. After that the roster is loaded in two steps: refresh
 * runs on a background thread, then refresh2 runs on the UI thread. Confirming returns only the
 * newly picked JIDs under selectedRostersJid and echoes existRostersJid back, both with RESULT_OK.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.RosterSelectorAdapter;
import com.example.app.SyimApp;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import java.util.ArrayList;

/**
 * 选择当前账号的联系人（TagEditActivity 的标签成员）。existRostersJid 为已在标签中的成员，预选且不可
 * 取消；确认后返回新选中的 selectedRostersJid，并原样带回 existRostersJid。
 */
public class SelectorRosterActivity extends MvpNothingActivity {

    private RosterSelectorAdapter adapter;
    /**
     * Null when the caller passed no such extra; submitSelection and the result both tolerate
     * that.
     */
    private ArrayList<String> existRostersJid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selector_roster;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        existRostersJid = getIntent().getStringArrayListExtra("existRostersJid");
        // Confirm can be pressed before the service is bound; adapter is still null then, and an
        // empty selection is returned.
        findViewById(R.id.btnConfirmSelection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // existRostersJid is handed over so the adapter knows which members are already in the
        // tag.
        adapter = new RosterSelectorAdapter(this, getChatService().getCurrentUser(), existRostersJid, false);
        RecyclerView rvRosters = findViewById(R.id.rvRosters);
        rvRosters.setLayoutManager(new LinearLayoutManager(this));
        rvRosters.setAdapter(adapter);
        // refresh2 is posted only after refresh has returned on the background thread, so it
        // always sees the finished load.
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

    private void submitSelection() {
        // Example: existing members [a, b] and selected JIDs [a, b, c] give selected = [c]. With
        // existRostersJid null, every selected JID is returned.
        ArrayList<String> selected = new ArrayList<>();
        if (adapter != null) {
            for (String jid : adapter.getSelectedJids()) {
                // Preset members are already in the tag; only the new picks are returned.
                if (existRostersJid == null || !existRostersJid.contains(jid)) {
                    selected.add(jid);
                }
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("selectedRostersJid", selected);
        // Returned unchanged, even when it is null.
        data.putStringArrayListExtra("existRostersJid", existRostersJid);
        setResult(RESULT_OK, data);
        finish();
    }
}
