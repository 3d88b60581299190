/*
 * Shows the current user's contacts as a sectioned list with a letter bar and lets the user tick
 * any number of them, then hands the ticked contacts to MassSendActivity. The adapter can only be
 * built once the chat service is bound, so the list is attached in onServiceBound rather than
 * onCreate. Every refresh goes through notifyDataSetChanged, which posts message 1; handleMessage
 * then shows or hides the letter bar, enables the next-step button only when something is selected
 * and redraws the list. When the send screen returns RESULT_OK for request code 2, this screen
 * closes too.
 */
package com.example.mvp.view.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.adapter.RosterSelectionAdapter;
import com.example.bean.Roster;
import com.example.mvp.base.BaseMvpActivity;
import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

import app.chat.view.RosterAdapterView;
import app.mvp.presenter.RosterSelectionPresenter2;
import app.view.CloseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群发助手第一步，选择联系人
 */
public class MassSelectionActivity extends BaseMvpActivity<RosterAdapterView, CloseView, RosterSelectionPresenter2>
        implements RosterAdapterView {

    @BindView(R.id.phsmMassSelectionListView)
    PinnedHeaderSwipeMenuListView phsmMassSelectionListView;
    @BindView(R.id.llv)
    LetterListView llv;
    @BindView(R.id.tvEmptyList)
    TextView tvEmptyList;
    @BindView(R.id.btnNextStep)
    Button btnNextStep;

    /**
     * Null until onServiceBound runs; onConfirm and handleMessage test for null before using it.
     */
    private RosterSelectionAdapter rosterAdapter;

    private LetterListView.TouchingLetterListener letterChangedListener
            = new LetterListView.TouchingLetterListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // A letter with no matching section gives -1, and in that case the list is left where
            // it is.
            int position = rosterAdapter.getSectionPosition(s);
            if (position != -1) {
                phsmMassSelectionListView.setSelection(position);
            }
        }
    };

    private PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener swipeMenuItemListener
            = new PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int groupPosition, int childPosition, long id) {
            // Items are addressed by section (group) and row within that section, not by a flat
            // position.
            Roster roster = (Roster) rosterAdapter.getItem(groupPosition, childPosition);
            rosterAdapter.toggleSelection(roster);
            // The refresh goes through the handler so the next-step button's enabled state follows
            // the new selection.
            notifyDataSetChanged();
        }

        @Override
        public void onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mass_selection;
    }

    /**
     * Runs before any contacts are loaded, so the letter bar starts hidden and the button disabled
     * until handleMessage finds sections and a selection.
     */
    private void setListeners(){
        phsmMassSelectionListView.setOnItemClickListener(swipeMenuItemListener);
        phsmMassSelectionListView.setEmptyView(tvEmptyList);
        llv.setOnTouchingLetterChangedListener(letterChangedListener);
        llv.setVisibility(View.GONE);
        btnNextStep.setEnabled(false);
    }

    /**
     * Must run after rosterAdapter is assigned, since the list and the presenter's work both use
     * it.
     */
    private void bindAdapter() {
        phsmMassSelectionListView.setAdapter(rosterAdapter);
        loadRosters();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.selection_roster);
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public int getTitleBarStyle() {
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
    public RosterSelectionAdapter getRosterAdapter() {
        return rosterAdapter;
    }

    @Override
    protected RosterSelectionPresenter2 createPresenter() {
        return new RosterSelectionPresenter2();
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    public void loadRosters() {
        presenter.clearSelection();
    }

    @Override
    public void onBackNavigation() {
        finish();
    }

    /**
     * The confirm action toggles select-all: with 5 contacts and 5 selected it clears the
     * selection, with 3 of 5 selected it selects all 5. Nothing happens when the list has no
     * sections.
     */
    @Override
    public void onConfirm() {
        if (rosterAdapter != null && rosterAdapter.getSectionCount() != 0) {
            if (rosterAdapter.getSelectedRosters().size() == rosterAdapter
                    .getTotalCount()) {
                rosterAdapter.clearSelection();
            } else {
                rosterAdapter.selectAll();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the one notifyDataSetChanged sends.
        switch (msg.what) {
            case 1: {
                if (rosterAdapter != null) {
                    if (rosterAdapter.getSectionCount() > 0) {
                        llv.setLetters(rosterAdapter.getSectionTitles());
                        llv.setVisibility(View.VISIBLE);
                    } else {
                        llv.setVisibility(View.GONE);
                    }

                    // The button is enabled exactly when at least one contact is ticked, e.g.
                    // ticking one turns it on and unticking it turns it off again.
                    if (rosterAdapter.getSelectedRosters().size() > 0) {
                        btnNextStep.setEnabled(true);
                    }else {
                        btnNextStep.setEnabled(false);
                    }

                    rosterAdapter.notifyDataSetChanged();
                } else {
                    llv.setVisibility(View.GONE);
                }
                return true;
            }

            default:
                break;
        }
        // Returning false leaves any other message unhandled here.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Callers only request a refresh; the view updates themselves happen in handleMessage.
        getHandler().sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the one passed to startActivityForResult in onClick, so a
        // successful send closes this screen as well.
        if (2 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @OnClick(R.id.btnNextStep)
    public void onClick() {
        Intent intent = new Intent(this, MassSendActivity.class);
        Map<String, Roster> rosterMap = rosterAdapter.getSelectedRosters();
        // Only the map's values are copied, and their order follows the map's iteration order; the
        // keys are dropped.
        List<Roster> rosters = new ArrayList<Roster>(rosterMap.size());
        for (Map.Entry<String, Roster> entry : rosterMap.entrySet()) {
            rosters.add(entry.getValue());
        }

        // The cast holds because the list was created as an ArrayList; the receiving screen reads
        // it back under rostersKey.
        intent.putExtra("rostersKey", (ArrayList<Roster>) rosters);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListeners();

    }

    @Override
    public String getConfirmText() {
        return getString(R.string.check_all);
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The adapter needs the current user from the chat service, which is only available once
        // the service is bound.
        rosterAdapter = new RosterSelectionAdapter(MassSelectionActivity.this,  getChatService().getCurrentUser());
        bindAdapter();
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
