/*
 * One screen serves two modes, chosen by the "intentType" extra: creating a new room from the
 * selected contacts (mode 1, the default) or adding contacts to an existing room (mode 2). The
 * adapter lists the contacts, and item clicks toggle a contact's selection and ask the handler for
 * a refresh. On confirm, the JIDs of the selected contacts go into a String[] and are passed to
 * the presenter. The presenter answers through setEmptyState or setLoadingState. Each of these
 * posts a handler message that closes the loading dialog with the same id, then either finishes
 * the screen or shows a failure dialog. The mode and its extras are saved in onSaveInstanceState
 * so the screen can be rebuilt after recreation.
 */
package com.example.mvp.view.activity.impl;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.example.adapter.RosterSelectionAdapter;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

import app.view.GroupCreateView;
import app.mvp.presenter.RosterSelectionPresenter;
import app.chat.view.RosterSelectView;
import app.util.ServerChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CreateOrAddedByRoomActivity extends BaseMvpActivity<RosterSelectView, GroupCreateView, RosterSelectionPresenter>
        implements RosterSelectView, View.OnClickListener {

    /**
     * These are the handler message codes. handleMessage returns false for any other code, so the
     * base class can deal with it.
     */
    private static final int MESG_UPDATE_ADAPTER = 0x1;

    private static final int PRESENTER_CREATE_UPDATE_GROUP = 0x2;

    private static final int PRESENTER_INVITE_GROUP = 0x3;

    // 1 = create a new room, 2 = add members to an existing room
    private int roomType;

    /**
     * This is set only in mode 2, and its JID is where the new members are added.
     */
    private Room targetRoom;

    /**
     * This is set only in mode 1. validateRoomName rejects any name already in this list.
     */
    private ArrayList<String> existingRoomNames;

    /**
     * This is read only in mode 2. Its entries are compared with roster JIDs, both to pre-select
     * current members and to stop them from being toggled.
     */
    private ArrayList<String> memberUserNames;

    private RosterSelectionAdapter rosterAdapter;

    @BindView(R.id.etRoomName)
    EditText etRoomName;
    @BindView(R.id.ivInputCancel)
    ImageView ivInputCancel;
    @BindView(R.id.llCreateRoom)
    LinearLayout llCreateRoom;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_or_added_by_room;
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
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public String getTitleText() {
        // Any value other than 1 gets the add-member title.
        if (roomType==1) {
            return getString(R.string.create_new_room);
        }
        return getString(R.string.add_room_member);
    }

    @Override
    public ChatServiceApi getService() {
        return getChatService();
    }

    @Override
    public RosterSelectionAdapter getRosterAdapter() {
        return rosterAdapter;
    }

    /**
     * The dialog id 3003 must match the dismissLoadingDialog(3003) in the PRESENTER_INVITE_GROUP
     * case.
     */
    public void addMembers(String serverId,String roomJid, String password, String[] members){
        showLoadingDialogWithRes(3003, R.string.add_ing);
        presenter.createGroup(serverId,roomJid,password, members);
    }

    @Override
    protected RosterSelectionPresenter createPresenter() {
        return new RosterSelectionPresenter();
    }

    @Override
    public void onBackNavigation() {
        // Only mode 2 reports a result to its caller. Mode 1 finishes without setting one.
        if (roomType==2){
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onConfirm() {
        if(roomType==1){
            // validateRoomName also checks how many contacts are selected, so no separate count
            // check is needed here.
            String roomName = etRoomName.getText().toString();
            if (!validateRoomName(roomName)){
                return;
            }
            HashMap<String,String> attachMap = new HashMap<>();
            Map<String,Roster> rostersMap = rosterAdapter.getSelectedRosters();
            // The array is sized to the map, and the loop fills it in iteration order, so index
            // ends at exactly rostersMap.size().
            String[] members = new String[rostersMap.size()];
            Iterator<Map.Entry<String, Roster>> entries = rostersMap.entrySet().iterator();
            int index = 0;
            while (entries.hasNext()) {
                Map.Entry<String, Roster> entry = entries.next();
                members[index] = entry.getValue().getJid();
                index++;
            }
            // attachMap is always empty here. Both modes pass the fixed password string, and the
            // server id is taken from the current user.
            createRoom(getChatService().getCurrentUser().getServerInfo().getServerId(),roomName,"room-password",attachMap,members);
        }else{
            Map<String,Roster> rostersMap = rosterAdapter.getSelectedRosters();
            if(rostersMap.size()==0){
                showToastWithRes(R.string.at_least_one);
                return;
            }
            // The cap applies only when ServerChecks.hasNoUserId() is true, and it counts existing
            // plus newly selected members. For example, 25 + 6 = 31 passes, but 25 + 7 = 32 is
            // rejected.
            if(ServerChecks.hasNoUserId()&&memberUserNames.size()+rostersMap.size()>31){
                showToastWithRes(R.string.at_most_30);
                return;
            }
            String[] members = new String[rostersMap.size()];
            Iterator<Map.Entry<String, Roster>> entries = rostersMap.entrySet().iterator();
            int index = 0;
            while (entries.hasNext()) {
                Map.Entry<String, Roster> entry = entries.next();
                members[index] = entry.getValue().getJid();
                index++;
            }
            addMembers(getChatService().getCurrentUser().getServerInfo().getServerId(),targetRoom.getJid(),"room-password", members);
        }
    }

    public void createRoom(String serverId,String roomName, String password, HashMap<String,String> attachMap, String[] members){
        // Dialog id 2730 must match the dismissLoadingDialog(2730) in the
        // PRESENTER_CREATE_UPDATE_GROUP case.
        showLoadingDialogWithRes(2730, R.string.create_ing);
        presenter.updateGroup(serverId,roomName,password, attachMap, members);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESG_UPDATE_ADAPTER:
                if (rosterAdapter != null) {
                    // The letter index is shown only when the adapter has rows, and its letters
                    // come from the adapter's section titles.
                    if (rosterAdapter.getTotalCount() > 0) {
                        llv.setLetters(rosterAdapter.getSectionTitles());
                        llv.setVisibility(View.VISIBLE);
                    } else {
                        llv.setVisibility(View.GONE);
                    }
                    rosterAdapter.notifyDataSetChanged();
                } else {
                    llv.setVisibility(View.GONE);
                }
                break;
            case PRESENTER_CREATE_UPDATE_GROUP:
                dismissLoadingDialog(2730);
                // arg1 is 1 on success, as set in setEmptyState.
                if (msg.arg1 == 1) {
                    showToastWithRes(R.string.create_succeed);
                    finish();
                } else {
                    showMessageDialogWithRes(R.string.fail, R.string.create_failed);
                }
                break;
            case PRESENTER_INVITE_GROUP:
                dismissLoadingDialog(3003);
                if (msg.arg1 == 1) {
                    showToastWithRes(R.string.add_member_succeed);
                    // RESULT_OK tells the caller that members were added, while the back
                    // navigation in mode 2 sends RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMessageDialogWithRes(R.string.fail, R.string.add_member_fail);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the room name field holds text.
            ivInputCancel.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    @BindView(R.id.tvEmptyList)
    TextView tvEmptyList;
    @BindView(R.id.phsmRosterListView)
    PinnedHeaderSwipeMenuListView phsmRosterListView;
    @BindView(R.id.llv)
    LetterListView llv;

    private LetterListView.TouchingLetterListener letterTouchListener
            = new LetterListView.TouchingLetterListener() {

        @Override
        public void onTouchingLetterChanged(String letter) {
            int pos = rosterAdapter.getSectionPosition(letter);
            // -1 means the adapter has no section for that letter, so the list stays where it is.
            if (pos != -1) {
                phsmRosterListView.setSelection(pos);
            }
        }
    };

    private PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener rosterItemClickListener =
            new PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener() {

                @Override
                public void onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                }

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, int menuPosition, long id) {
                    Roster roster = (Roster) rosterAdapter.getItem(position, menuPosition);
                    if (roomType==2){
                        // existing room members cannot be toggled
                        if (memberUserNames != null && memberUserNames.contains(roster.getJid())) {
                            return;
                        }
                        rosterAdapter.toggleSelection(roster);
                        // This goes through the handler and does not refresh the adapter directly.
                        notifyDataSetChanged();
                    }else{
                        rosterAdapter.toggleSelection(roster);
                        notifyDataSetChanged();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle b;
        // After recreation the saved bundle replaces the intent extras. onSaveInstanceState writes
        // "intentType", the add-member extras and the existing room names into it.
        if (savedInstanceState==null){
            b = getIntent().getExtras();
        }else{
            b = savedInstanceState;
        }
        // With neither saved state nor extras, super.onCreate still runs before finish, because
        // Android requires an activity to call it.
        if (b==null){
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // roomType is set before super.onCreate runs, so any override called during that call
        // already sees the right mode. The bound views are touched only after it returns.
        roomType = b.getInt("intentType", 1);
        super.onCreate(savedInstanceState);
        if (roomType==2){
            // Mode 2 hides the room-name input, and the clear button and text watcher are wired
            // only in mode 1.
            llCreateRoom.setVisibility(View.GONE);
            memberUserNames = b.getStringArrayList("onRoomUserNames");
            targetRoom = b.getParcelable("addMemberRoom");
        }else{
            existingRoomNames = b.getStringArrayList("existRoomNames");
            ivInputCancel.setOnClickListener(this);
            etRoomName.addTextChangedListener(inputWatcher);
        }
        setupListView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.ivInputCancel){
            etRoomName.setText("");
            etRoomName.requestFocus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("intentType", roomType);
        // Fields that belong to the other mode are saved as null, and they come back as null on
        // restore.
        outState.putStringArrayList("onRoomUserNames", memberUserNames);
        outState.putParcelable("addMemberRoom", targetRoom);
        outState.putStringArrayList("existRoomNames", existingRoomNames);
    }

    @Override
    public String getConfirmText() {
        if(roomType==1){
            return getString(R.string.create);
        }
        return getString(R.string.add) ;
    }

    private boolean validateRoomName(String roomName) {
        // The checks run in this order: empty name, duplicate name, name format, then selection
        // count. The first one that fails shows its toast and stops.
        if (TextUtils.isEmpty(roomName)) {
            showToastWithRes(R.string.input_room_name);
            return false;
        }
        if (existingRoomNames != null && existingRoomNames.contains(roomName)) {
            showToastWithRes(R.string.room_name_exist_hint);
            return false;
        }
        // The name must be 1 to 10 characters, each a lowercase ASCII letter, a digit or a CJK
        // ideograph in U+4E00–U+9FA5. For example, "team1" passes, but "Team 1" fails on the
        // capital letter and the space.
        if (!roomName.matches("^[a-z0-9\\u4E00-\\u9FA5]{1,10}$")) {
            showToastWithRes(R.string.room_name_format_hint);
            return false;
        }
        // With hasNoUserId(), more than 29 selected is rejected, so 30 fails. Otherwise more than
        // 51 is rejected, so 51 passes and 52 fails.
        if (rosterAdapter.getSelectedRosters().size() < 1) {
            showToastWithRes(R.string.at_least_one);
            return false;
        } else if (ServerChecks.hasNoUserId()&&rosterAdapter.getSelectedRosters().size() > 29) {
            showToastWithRes(R.string.at_most_30);
            return false;
        }else if(rosterAdapter.getSelectedRosters().size() > 51) {
            showToastWithRes(R.string.at_most_50);
            return false;
        }
        return true;
    }

    /** The create result (createRoom → presenter.updateGroup → the model's showJoinResult). */
    @Override
    public void setEmptyState(boolean success) {
        // The result is posted as a message, so the dialog and finish run in handleMessage and not
        // in the caller.
        Message message = getHandler().obtainMessage();
        message.what = PRESENTER_CREATE_UPDATE_GROUP;
        message.arg1 = success ? 1 : 0;
        message.sendToTarget();
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter is given roomType and the current user. setSelectedJids pre-selects the
        // existing members in mode 2, and in mode 1 it receives null.
        rosterAdapter = new RosterSelectionAdapter(this, roomType, getChatService().getCurrentUser());
        rosterAdapter.setSelectedJids(memberUserNames);
        bindAdapter();
    }

    private void setupListView() {
        phsmRosterListView.setEmptyView(tvEmptyList);
        phsmRosterListView.setOnItemClickListener(rosterItemClickListener);
        Drawable divider = getDrawable(R.drawable.inset_recyclerview_divider_left_70);
        phsmRosterListView.setDivider(divider);
        phsmRosterListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divide_line));
        llv.setOnTouchingLetterChangedListener(letterTouchListener);
        // The letter index stays hidden until MESG_UPDATE_ADAPTER finds rows.
        llv.setVisibility(View.GONE);
    }

    private void bindAdapter() {
        phsmRosterListView.setAdapter(rosterAdapter);
        loadRosters();
    }

    public void loadRosters() {
        // Loading is handed to presenter.clearRosterSelection(). The adapter is already attached
        // by this point.
        presenter.clearRosterSelection();
    }

    /** The add-members result (addMembers → presenter.createGroup → the model's showCreateResult). */
    @Override
    public void setLoadingState(boolean success) {
        Message message = getHandler().obtainMessage();
        message.what = PRESENTER_INVITE_GROUP;
        message.arg1 = success ? 1 : 0;
        message.sendToTarget();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh request is turned into a MESG_UPDATE_ADAPTER message, so the adapter and
        // letter index are updated only in handleMessage.
        getHandler().sendEmptyMessage(MESG_UPDATE_ADAPTER);
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
