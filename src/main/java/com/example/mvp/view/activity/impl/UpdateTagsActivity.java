/*
 * Edits the tags of one roster entry. onCreate reads the entry and its current comma-separated
 * tags from the intent. onServiceBound loads every tag on that entry's server into an adapter that
 * marks the current ones. onConfirm sends the adapter's additions and removals, plus any typed new
 * tag, to the service off the UI thread. The result comes back on the UI thread, where success
 * sets RESULT_OK and closes the screen.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.AllTagsAdapter;
import com.example.app.SyimApp;
import com.example.bean.Roster;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.EditText.ClearEditText;
import com.example.view.RecyclerView.FilteredDividerItemDecoration;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateTagsActivity extends MvpNothingActivity {
    @BindView(R.id.etNewTags)
    ClearEditText etNewTags;
    @BindView(R.id.rvAllTags)
    RecyclerView rvAllTags;

    private Roster roster;
    private AllTagsAdapter tagsAdapter;
    private List<String> selectedTags;


    /**
     * Splits the "selectedTags" extra on commas, so "work,family" gives [work, family]; a missing
     * or empty extra gives null. The list from Arrays.asList is fixed-size.
     */
    private List<String> getSelectedTagsFromIntent() {
        String selectedTagString = getIntent().getStringExtra("selectedTags");
        if (!TextUtils.isEmpty(selectedTagString)) {
            return Arrays.asList(selectedTagString.split(","));
        }

        return null;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_tags;
    }

    // the layout's title bar carries the title, back and the confirm action (onConfirm)
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.update_tags);
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.save);
    }

    @Override
    public void onConfirm() {
        // Loading dialog 0 is closed by dismissLoadingDialog(0) when the result returns.
        showLoadingDialogWithRes(0, R.string.setting);

        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // tagsAdapter exists only once onServiceBound has run. The whole typed text
                // becomes one new tag, commas included, and a null added list is replaced so that
                // tag can still be sent.
                List<String> addedTags = tagsAdapter.getAddedTags();
                String newTagString = etNewTags.getText().toString();
                if (!TextUtils.isEmpty(newTagString)) {
                    if (addedTags == null) {
                        addedTags = new ArrayList<>();
                    }
                    addedTags.add(newTagString);
                }

                // Blocking service call, hence the background thread; its boolean decides which
                // outcome is shown below.
                final boolean result = getService().updateRosterTags(
                        roster.getServerId(), roster.getJid(),
                        addedTags, tagsAdapter.getRemovedTags()
                );

                // The dialog, toast and finish calls run back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog(0);

                        if (result) {
                            showToastWithRes(R.string.save_succeed);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showMessageDialogWithRes(R.string.hint, R.string.save_fail);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rvAllTags.setLayoutManager(new LinearLayoutManager(this));
        FilteredDividerItemDecoration dividerItemDecoration = new FilteredDividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divider_line));
        rvAllTags.addItemDecoration(dividerItemDecoration);

        // roster supplies the server id and jid used by onServiceBound and onConfirm.
        roster = getIntent().getParcelableExtra("rosterInfo");

        selectedTags = getSelectedTagsFromIntent();
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();

        // All tags on the roster's server, with null passed as the second argument. The selected
        // tags read in onCreate are applied before the adapter is attached.
        List<String> allTags = getService().getRosterTags(roster.getServerId(), null);
        tagsAdapter = new AllTagsAdapter(allTags);
        tagsAdapter.setSelectedTags(selectedTags);
        rvAllTags.setAdapter(tagsAdapter);
    }
}
