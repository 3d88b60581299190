/*
 * Lists the sessions of joined servers in a pinned-header swipe list, with a header that shows how
 * many servers were joined and an empty-state text when there are none. Adapter creation, list
 * setup and observer registration wait for onServiceBound. Connection and roster changes ask the
 * SubServerListPresenter again. New messages and the presenter's notifyDataSetChanged post handler
 * messages 3 and 2. handleMessage redraws the list and adds or removes the header by the adapter's
 * section count, and tapping an item opens a group chat or a contact's info screen.
 */
package com.example.mvp.view.fragment.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.example.adapter.SubServerAdapter;
import com.example.bean.Session;
import com.example.mvp.base.BaseMvpFragment;
import com.example.mvp.view.activity.impl.ChatActivity;
import com.example.mvp.view.activity.impl.ChooseWayToLoginRegisterActivity;
import com.example.mvp.view.activity.impl.RosterInfoActivity;
import com.example.service.smack.ChatServiceApi;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.ljs.sxt.R;

import app.view.ActionView;
import app.mvp.presenter.SubServerListPresenter;
import app.server.view.SubServerView;

import java.util.Observable;
import java.util.Observer;

public class SubServerFragment extends BaseMvpFragment<SubServerView, ActionView, SubServerListPresenter> implements SubServerView {

    /**
     * Null until onServiceBound, which is why handleMessage checks it first.
     */
    private SubServerAdapter adapter;
    /**
     * Exists from onViewCreated until onDestroyView and is null outside that span.
     */
    private JoinServerHeader joinServerHeader;

    @BindView(R.id.phsmSubServerListView)
    PinnedHeaderSwipeMenuListView phsmSubServerListView;
    @BindView(R.id.tvNoneAddedServer)
    TextView tvNoneAddedServer;

    private void addJoinServerHeader() {
        // Inflated with no parent so that the view can be attached as a list header.
        joinServerHeader = new JoinServerHeader(getContext(), R.layout.child_join_server);
        phsmSubServerListView.addHeaderView(joinServerHeader.rootView);
    }

    private void openJoinServerPage() {
        Intent i = new Intent(getActivity2(), ChooseWayToLoginRegisterActivity.class);
        i.putExtra("intentionType", 2);
        startActivity(i);
    }

    @Override
    public ChatServiceApi getService() {
        // Returns the host activity's chat service, not the service this fragment binds.
        return getActivity2().getChatService();
    }

    @Override
    public SubServerAdapter getSubServerAdapter() {
        return adapter;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 2：数据变化，3：收到消息，都刷新列表
        if (msg.what == 2 || msg.what == 3) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // Example: a count of 0 hides the count text, shows tvNoneAddedServer and removes
                // the header; a count of 3 hides the empty text and shows the count text formatted
                // with 3.
                int count = adapter.getSectionCount();
                if (joinServerHeader != null) {
                    if (count == 0) {
                        joinServerHeader.countView.setVisibility(View.GONE);
                        tvNoneAddedServer.setVisibility(View.VISIBLE);
                        phsmSubServerListView.removeHeaderView(joinServerHeader.rootView);
                    } else {
                        tvNoneAddedServer.setVisibility(View.GONE);
                        joinServerHeader.countView.setVisibility(View.VISIBLE);
                        joinServerHeader.countView.setText(getString(R.string.joined_server_count, count));
                        // Removing before adding keeps the header in the list once, whether or not
                        // it was attached before.
                        phsmSubServerListView.removeHeaderView(joinServerHeader.rootView);
                        phsmSubServerListView.addHeaderView(joinServerHeader.rootView);
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected SubServerListPresenter createPresenter() {
        return new SubServerListPresenter();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only posts message 2, so the redraw is done later in handleMessage.
        getHandler().sendEmptyMessage(2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after release makes the null checks in handleMessage skip the header
        // once the view is gone.
        if (joinServerHeader != null) {
            joinServerHeader.release();
            joinServerHeader = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phsmSubServerListView.setOnItemClickListener(itemClickListener);
        addJoinServerHeader();
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The adapter is built only after the service is bound, using the host activity.
        adapter = new SubServerAdapter(getActivity2());
        phsmSubServerListView.setAdapter(adapter);
        phsmSubServerListView.setDivider(getActivity().getDrawable(R.drawable.inset_recyclerview_divider_left_70));
        phsmSubServerListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divide_line));
        // sessionObserver listens to connection and roster changes, and messageObserver listens
        // only to messages.
        getBoundService().addConnectionObserver(sessionObserver);
        getBoundService().addRosterObserver(sessionObserver);
        getBoundService().addMessageObserver(messageObserver);
        requestSessions();
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        // Removes the same instances registered in onServiceBound, so they have to stay in fields.
        getBoundService().removeConnectionObserver(sessionObserver);
        getBoundService().removeRosterObserver(sessionObserver);
        getBoundService().removeMessageObserver(messageObserver);
    }

    private PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener itemClickListener = new PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, int itemPosition, long id) {
            // A position of -1 is ignored; otherwise the adapter maps position and itemPosition to
            // a Session.
            if (position != -1) {
                Session session = (Session) adapter.getItem(position, itemPosition);
                // Group sessions open ChatActivity with the room; all other sessions open
                // RosterInfoActivity with the roster and both flag extras set to false.
                if (session.isGroup()) {
                    Intent intent = new Intent(getActivity2(), ChatActivity.class);
                    intent.putExtra("sessionRoom", session.getRoom());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity2(), RosterInfoActivity.class);
                    intent.putExtra("rosterInfo", session.getRoster());
                    intent.putExtra("adminInfo", false);
                    intent.putExtra("fromChatAct", false);
                    startActivity(intent);
                }
            }
        }

        // Long clicks are accepted and ignored.
        @Override
        public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private Observer sessionObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            requestSessions();
        }
    };

    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Posts message 3 instead of redrawing directly, so every redraw happens in
            // handleMessage.
            getHandler().sendEmptyMessage(3);
        }
    };

    public void requestSessions() {
        presenter.openServer();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_server;
    }

    @Override
    public boolean isRightViewVisible() {
        return true;
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    /**
     * Wraps the list header: a join button and a divider, both hidden from the start, and the
     * joined-server count text. A click on the join button opens ChooseWayToLoginRegisterActivity
     * with intentionType 2.
     */
    private class JoinServerHeader implements View.OnClickListener {

        View rootView;
        View divider;
        LinearLayout joinButton;
        TextView countView;

        JoinServerHeader(Context context, int layoutResID) {
            rootView = LayoutInflater.from(context).inflate(layoutResID, null);
            divider = rootView.findViewById(R.id.divide);
            joinButton = (LinearLayout) rootView.findViewById(R.id.llJoinServer);
            countView = (TextView) rootView.findViewById(R.id.tvJoinedServerCount);
            joinButton.setOnClickListener(this);
            joinButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        /**
         * Drops the view references so the header does not keep the old layout alive after
         * onDestroyView.
         */
        void release() {
            joinButton = null;
            countView = null;
            rootView = null;
        }

        @Override
        public void onClick(View v) {
            openJoinServerPage();
        }
    }
}
