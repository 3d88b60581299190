/*
 * Shows the current user's chat rooms in a sectioned list, with a letter bar for jumping between
 * sections and a create-room entry. Once the chat service is bound, the screen builds a
 * RoomAdapter for the current user and asks the presenter to reload, and later service
 * notifications repeat that reload. notifyDataSetChanged posts message 1 to the handler.
 * handleMessage then switches between the letter bar and the create-room placeholder before
 * refreshing the list. Tapping the header row or the placeholder opens room creation; tapping a
 * room opens its chat.
 */
package com.example.mvp.view.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.example.adapter.RoomAdapter;
import com.example.bean.Room;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.view.ListView.LetterListView;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.huawei.phsm.SwipeMenuListView.SwipeMenuListView;
import com.ljs.sxt.R;

import app.mvp.presenter.RoomAdapterPresenter;
import app.chat.view.RoomView;
import app.util.ServerChecks;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天群组
 */
public class RoomActivity extends BaseMvpActivity<RoomView, app.view.RoomView, RoomAdapterPresenter>
        implements RoomView, View.OnClickListener {
    @BindView(R.id.phsmRoomListView)
    PinnedHeaderSwipeMenuListView phsmRoomListView;
    @BindView(R.id.llv)
    LetterListView llv;
    @BindView(R.id.tvEmptyList)
    TextView tvEmptyList;
    @BindView(R.id.llCreateRoomTemp)
    LinearLayout llCreateRoomTemp;
    private RoomAdapter roomAdapter;
    private User currentUser;
    /**
     * Any notification from the service's message observable reloads the whole list instead of
     * applying the single change.
     */
    private Observer sessionObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            refreshRooms();
        }
    };

    private com.huawei.phsm.SwipeMenuListView.SwipeMenuCreator swipeMenuCreator = new com.huawei.phsm.SwipeMenuListView.SwipeMenuCreator() {
        @Override
        public void createMenu(com.huawei.phsm.SwipeMenuListView.SwipeMenu menu) {
            // Rooms have no swipe menu items
        }
    };

    private LetterListView.TouchingLetterListener letterTouchListener = new LetterListView.TouchingLetterListener() {
        @Override
        public void onTouchingLetterChanged(String letter) {
            // getSectionPosition returns -1 for a letter with no section, and that case is ignored
            // so the list does not jump.
            int position = roomAdapter.getSectionPosition(letter);
            if (position != -1) {
                phsmRoomListView.setSelection(position);
            }
        }
    };

    private PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener itemClickListener = new PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int sectionPosition, int rowPosition, long id) {
            // A section position of -1 is treated as the create-room entry. Any other position is
            // looked up in the adapter and opens ChatActivity with the room and an adminInfo flag
            // of true.
            if (sectionPosition == -1) {
                openCreateRoom();
            } else {
                Room room = (Room) roomAdapter.getItem(sectionPosition, rowPosition);
                self();
                Intent intent = new Intent(RoomActivity.this, ChatActivity.class);
                intent.putExtra("sessionRoom", room);
                intent.putExtra("adminInfo", true);
                startActivity(intent);
            }
        }

        @Override
        public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, com.huawei.phsm.SwipeMenuListView.SwipeMenu menu, int index) {
            // Returning false reports the menu click as not handled; the creator adds no items
            // anyway.
            return false;
        }
    };


    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.group);
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getTitleBarBackgroundColor() {
        return 0;
    }

    @Override
    public int getRightActionCount() {
        return 3;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Configures the list before any adapter exists; the adapter is set only once the service is
     * bound.
     */
    private void initViews() {
        phsmRoomListView.setMenuCreator(swipeMenuCreator);
        phsmRoomListView.setEmptyView(tvEmptyList);
        phsmRoomListView.setOnItemClickListener(itemClickListener);
        phsmRoomListView.setOnMenuItemClickListener(menuItemClickListener);
        phsmRoomListView.setDivider(getDrawable(R.drawable.inset_recyclerview_divider_left_70));
        phsmRoomListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divide_line));
        llv.setOnTouchingLetterChangedListener(letterTouchListener);
        // The create-room entry exists twice: as a list header row and as the separate
        // llCreateRoomTemp view, which handleMessage shows only when there are no sections.
        addCreateRoomHeader();
        ImageView imgAvatar = llCreateRoomTemp.findViewById(R.id.ivAvatar);
        TextView tvName = llCreateRoomTemp.findViewById(R.id.tvName);
        imgAvatar.setImageResource(R.drawable.icon_create_room);
        tvName.setText(getString(R.string.create_new_room));
        llCreateRoomTemp.setBackgroundResource(R.drawable.selector_layout_item);
        llCreateRoomTemp.setClickable(true);
        llCreateRoomTemp.setOnClickListener(this);
    }

    private void addCreateRoomHeader() {
        self();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = createRoomHeaderView(inflater, R.drawable.icon_group_chats, R.string.create_new_room);
        phsmRoomListView.addHeaderView(view);
    }

    private View createRoomHeaderView(LayoutInflater inflater, int avatar, int name) {
        LinearLayout llContainer = (LinearLayout) inflater.inflate(R.layout.item_main_server_contacts, null);
        ImageView imgAvatar = llContainer.findViewById(R.id.ivAvatar);
        TextView tvName = llContainer.findViewById(R.id.tvName);
        imgAvatar.setImageResource(avatar);
        tvName.setText(getString(name));
        return llContainer;
    }

    private void openCreateRoom() {
        // Collects a name from every row of every section, keeping the part of each room JID
        // before the first underscore; e.g. "study_9f2" becomes "study".
        ArrayList<String> existRoomNames = new ArrayList<>();
        // Before the service binds there is no adapter, so the list stays empty and the limit
        // below cannot trigger.
        if (roomAdapter != null) {
            for (int i = 0; i < roomAdapter.getSectionCount(); i++) {
                for (int j = 0; j < roomAdapter.getCountForSection(i); j++) {
                    Room room = (Room) roomAdapter.getItem(i, j);
                    String name = room.getJid().split("_")[0];
                    existRoomNames.add(name);
                }
            }
        }
        // The 20-room cap applies only when ServerChecks.hasNoUserId() is true, otherwise creation
        // is always allowed. The count covers every shown room, even when two rooms share a
        // prefix.
        if (ServerChecks.hasNoUserId() && existRoomNames.size() >= 20) {
            showMessageDialogNoCallback(getString(R.string.hint),
                    getString(R.string.create_new_room_max, 20));
        } else {
            Intent intent = new Intent(this, CreateOrAddedByRoomActivity.class);
            intent.putExtra("intentType", 1);
            intent.putExtra("existRoomNames", existRoomNames);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void notifyDataSetChanged() {
        // The refresh is posted to the handler rather than done here, so all view changes happen
        // in handleMessage.
        getHandler().sendEmptyMessage(1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // With no sections, the letter bar is hidden and the placeholder create-room row
                // is shown. Otherwise the bar gets the adapter's letters and the placeholder is
                // hidden.
                if (roomAdapter.getSectionCount() == 0) {
                    llv.setVisibility(View.GONE);
                    llCreateRoomTemp.setVisibility(View.VISIBLE);
                } else {
                    llv.setLetters(roomAdapter.getSectionLetters());
                    llv.setVisibility(View.VISIBLE);
                    llCreateRoomTemp.setVisibility(View.GONE);
                }
                // 刷新数据
                roomAdapter.notifyDataSetChanged();
                // Only message 1 is reported as handled; any other what falls through and returns
                // false.
                return true;
        }
        return false;
    }

    @Override
    public void onBackNavigation() {
        super.onBackNavigation();
        finish();
    }

    @Override
    protected RoomAdapterPresenter createPresenter() {
        return new RoomAdapterPresenter();
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        getChatService().addMessageObserver(sessionObserver);
        // currentUser must be read before loadRoomList, because the adapter is built with it.
        currentUser = getChatService().getCurrentUser();
        loadRoomList();
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        // Detaching the observer stops reloads after the service goes away; the adapter and the
        // list are kept.
        getChatService().removeMessageObserver(sessionObserver);
    }

    @Override
    public int getPageType() {
        return 1;
    }

    private void loadRoomList() {
        // Each bind creates a fresh adapter and replaces the list's adapter, so anything held by
        // the previous adapter is dropped.
        RoomAdapter roomAdapter = new RoomAdapter(this, currentUser);
        this.roomAdapter = roomAdapter;
        phsmRoomListView.setAdapter(roomAdapter);
        refreshRooms();
    }

    @Override
    public RoomAdapter getRoomAdapter() {
        return roomAdapter;
    }

    public void refreshRooms() {
        // Reloading is delegated to the presenter's clearAll; this activity redraws only through
        // notifyDataSetChanged.
        this.presenter.clearAll();
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so the back key closes the screen just as
        // onBackNavigation does.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCreateRoomTemp:// 创建聊天室
                openCreateRoom();
                break;
        }
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
