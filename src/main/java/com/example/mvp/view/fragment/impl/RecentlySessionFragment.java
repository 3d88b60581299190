package com.example.mvp.view.fragment.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.RecycleRecentlySessionAdapter;
import com.example.adapter.Refreshable;
import com.example.app.SyimApp;
import com.example.bean.Session;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpFragment;
import com.example.mvp.view.activity.impl.BindBackupServerActivity;
import com.example.mvp.view.activity.impl.ChatActivity;
import com.example.mvp.view.activity.impl.ChooseWayToLoginRegisterActivity;
import com.example.mvp.view.activity.impl.DebugStateActivity;
import com.example.mvp.view.activity.impl.DeveloperActivity;
import com.example.mvp.view.activity.impl.PrivateCloudActivity;
import com.example.view.ClickRepeatListener;
import com.example.view.ListView.LetterListView;
import com.example.view.RecyclerView.SwipeMenu;
import com.example.view.RecyclerView.SwipeMenuAdapter;
import com.example.view.RecyclerView.SwipeMenuCreator;
import com.example.view.RecyclerView.SwipeMenuItem;
import com.example.view.RecyclerView.SwipeSmoothScroller;
import com.example.viewhelper.ServerHeaderViewHelper;
import com.ljs.sxt.R;

import log.Logger2;
import app.view.ChatListView;
import app.mvp.presenter.MessageListPresenter;
import app.server.view.FilterView;
import app.util.DensityUtils;
import app.chat.xmpp.XmppService;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the recent sessions grouped by server, keeps the scroll position tied to the first unread
 * session, and reloads whenever the service reports session, room, roster, server or message
 * changes.
 */
public class RecentlySessionFragment extends BaseMvpFragment<FilterView, ChatListView, MessageListPresenter> implements FilterView{
	private final String TAG10 = RecentlySessionFragment.class.getSimpleName();
	@BindView(R.id.rlContent)
	RelativeLayout rlContent;
	@BindView(R.id.sessionRecyclerView)
	RecyclerView sessionRecyclerView;
	@BindView(R.id.llv)
	LetterListView llv;
	@BindView(R.id.tvEmptyList)
	TextView tvEmptyList;
	private LinearLayoutManager layoutManager;
	private RecycleRecentlySessionAdapter sessionAdapter;
	private SwipeSmoothScroller smoothScroller;
	private boolean isScrollingToUnread;
	/**
	 * Only the third tap (i == 2) passes without delay; every other tap in a repeat sequence is
	 * held back.
	 */
	private ClickRepeatListener.ClickFilter menuFilter = new ClickRepeatListener.ClickFilter() {
		@Override
		public boolean shouldDelay(View view, int i) {
			return  i != 2;
		}
	};
	private ClickRepeatListener.RepeatClickCallback menuClickListener = new ClickRepeatListener.RepeatClickCallback() {
		@Override
		public void onRepeatClick(View view, int i) {
			// Four repeated taps on the title (i == 3) open the debug state screen; the listener
			// is attached only when beta features are on.
			if (i== 3){
				startActivity(new Intent(getContext(), DebugStateActivity.class));
			}
		}
	};
	private ClickRepeatListener gestureListener = new ClickRepeatListener(menuClickListener, menuFilter);
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu swipeMenu) {
			// The view type is treated as the item position here, so a group row gets an empty
			// menu and cannot be swiped open.
			int itemPosition = swipeMenu.getViewType();

			if(sessionAdapter.isGroupPosition(itemPosition)) {
				// 不显示菜单
			} else {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FE3A3C")));
				deleteItem.setTextColor(Color.WHITE);
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setHeight(-1);
				deleteItem.setWidth(DensityUtils.dpToPx(65));
				//为创建删除按钮菜单
				swipeMenu.addMenuItem(deleteItem);
			}

		}
	};
	private LetterListView.TouchingLetterListener letterChangedListener = new LetterListView.TouchingLetterListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			if(sessionAdapter != null) {
				// the letters are the servers' ids: their header comes to the top
				int position = sessionAdapter.getServerIndex(s);
				if (position != -1) {
					layoutManager.scrollToPositionWithOffset(position, 0);
				}
			}
		}
	};
	private long lastClickTime;
	private ServerHeaderViewHelper.OnSelectListener sessionSelectListener = new ServerHeaderViewHelper.OnSelectListener() {
		@Override
		public void onSessionSelected(Session session) {
			long timeNow;
			timeNow = System.currentTimeMillis();
			// Taps that come less than 500 ms after the last accepted one are ignored, which stops
			// a double tap from opening two chat screens.
			if (System.currentTimeMillis() - lastClickTime < 500)
			{
				return;
			}
			lastClickTime = timeNow;
			Intent intent = new Intent(getActivity2(), ChatActivity.class);

			// A session that has neither room nor roster is passed whole; otherwise only the room
			// or the roster goes to the chat, together with its admin flag.
			if (session.getRoom() == null && session.getRoster() == null) {
				intent.putExtra("sessionInfo", session);
			} else {
				if (session.isGroup()) {
					boolean isAdmin = session.getRoom().isAdmin();
					intent.putExtra("adminInfo", isAdmin);

					intent.putExtra("sessionRoom", session.getRoom());
				} else {
					boolean isAdmin = session.getRoster().isOwnerAdmin();
					intent.putExtra("adminInfo", isAdmin);
					intent.putExtra("sessionRoster", session.getRoster());
				}
			}
			// Request code 208 is matched in onActivityResult; a result of 212 sends the user back
			// to the login choice.
			startActivityForResult(intent, 208);
		}

		@Override
		public void onBindBackupServer(String server) {
			XmppService svc = getService().getChatSession(server);
			// Backup binding is offered only for a server that has a live XmppService and is the
			// main server.
			if(svc == null || !svc.getCurrentUser().isMainServer()){
				return;
			}

			Context context = getContext();
			Intent intent = new Intent(context, BindBackupServerActivity.class);
			intent.putExtra("serverId", server);
			startActivity(intent);
		}

		/**
		 * @param jid proxy jid
		 */
		@Override
		public void onPrivateFileClick(String jid) {
			openUserCloud(jid);
		}

		@Override
		public void onMainServerClick(String server) {

		}
	};
	private SwipeMenuAdapter.OnMenuItemClickListener menuItemClickListener = new SwipeMenuAdapter.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int i, SwipeMenu swipeMenu, int i1) {
			// The flat adapter position i is split into a group index and a child index before the
			// session is looked up.
			int position = sessionAdapter.getGroupIndex(i);
			int childIndex = sessionAdapter.getChildIndex(i);
			Session session = sessionAdapter.getChild(position, childIndex);
			openSessionByJid(session.getJidAndPort());

			return true;
		}
	};
	public void openSessionByJid(String jid){
		presenter.copyText(jid);
	}
	private Runnable clearScrollRunnable = new Runnable() {
		@Override
		public void run() {
			isScrollingToUnread = false;
			// The runnable removes itself so that a repeated post cannot fire again after the
			// unread scroll has finished.
			getHandler().removeCallbacks(this);
		}
	};
	/**
	 * 更新
	 */
	private Observer dataObserver3 = new Observer() {

		@Override
		public void update(Observable observable, Object o) {
			loadSessions();
		}
	};
	private Observer messageObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			// Message updates only refresh the list (what = 2), while the other observers reload
			// sessions through the presenter.
			getHandler().sendEmptyMessage(2);
		}
	};

	private void refreshSessionList() {
		sessionAdapter.refresh2();
		restoreScrollPosition();
	}
	/**
	 * @return [0] = first visible position, [1] = offset of the first fully visible child
	 */
	private int[] findFirstVisibleItem(LinearLayoutManager lm) {
		int[] values = new int[2];
		values[0] = lm.findFirstVisibleItemPosition();

		OrientationHelper verticalHelper = OrientationHelper.createOrientationHelper(lm, RecyclerView.VERTICAL);
		int childCount = sessionAdapter.computeItemCount();

		int totalSpaceStart = verticalHelper.getStartAfterPadding();
		int totalSpaceEnd = verticalHelper.getEndAfterPadding();
		// predict find direction
		int inc = childCount > 0 ? 1 : -1;
		for(int i = 0; i != childCount; i += inc){
			View child = sessionRecyclerView.getChildAt(i);
			int start = verticalHelper.getDecoratedStart(child);
			int end = verticalHelper.getDecoratedEnd(child);
			// first child lying fully inside the visible area
			if(start < totalSpaceEnd && end > totalSpaceStart
					&& start >= totalSpaceStart && end <= totalSpaceEnd){
				values[1] = start;
				Logger2.debug(TAG10, "position = " + values[0] + " off = " + start);
				return values;
			}

		}

		return values;
	}

	private void restoreScrollPosition() {
		int position = sessionAdapter.getFirstUnreadPosition();
		int offset = sessionAdapter.getFirstUnreadOffset();
		// Reapplies the saved position and offset after a refresh, so the list does not jump back
		// to the top.
		layoutManager.scrollToPositionWithOffset(position, offset);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_recently_session;
	}

	@Override
	public int getLoadingStyle() {
		return 0;
	}

	@Override
	public int getStatusStyle() {
		return super.getStatusStyle();
	}

	@Override
	public int getRightActionCount() {
		// The right-side view flag from resources picks title bar mode 1 or mode 3.
		if (getContext().getResources().getBoolean(R.bool.recently_session_show_right_view)){
			return 1;
		}
		return 3;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.fm_recently_session_title);
	}

	@Override
	public String getTitleBarSubtitle() {
		return "\u5f00\u53d1\u8005";
	}

	@Override
	public int getRightIconRes() {
		return R.drawable.title_plus;
	}

	@Override
	public boolean isRightViewVisible() {
		return true;
	}

	@Override
	protected boolean needsTitleBar() {
		return true;
	}

	/** The developer entry (title left) shows in developer mode only, as the debug taps on the title. */
	@Override
	public boolean shouldShowBackButton() {
		return SyimApp.isBetaFeatureEnabled();
	}

	@Override
	public int getLeftActionType() {
		return 1;
	}

	@Override
	public void onNavigationClick() {
		startActivity(new Intent(getContext(), DeveloperActivity.class));
	}

	@Override
	public void onConfirm() {
		if (getContext().getResources().getBoolean(R.bool.recently_session_show_right_view)){
			Intent intent = new Intent(getActivity2(), ChooseWayToLoginRegisterActivity.class);
			intent.putExtra("intentionType", 0);
			startActivity(intent);
		}

	}

	@Override
	protected boolean needsHandler() {
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case 1:
				if(sessionAdapter != null){
					refreshSessionList();
					// The letter index (one letter a server) is hidden while the list is empty, and
					// with one server, where it would have nothing to jump to (isFirstLoad, never
					// cleared, kept it hidden for good).
					if(sessionAdapter.computeItemCount() == 0 || sessionAdapter.getServerIds().length < 2) {
						llv.setVisibility(View.GONE);
					}else{
						llv.setLetters(sessionAdapter.getServerIds());
						llv.setVisibility(View.VISIBLE);
						llv.invalidate();
					}

				}

				return true;
			case 2:
				if(sessionAdapter != null){
					refreshSessionList();
				}
				return true;
			default:
				return false;
		}

	}

	@Override
	public void notifyDataSetChanged() {
		// Updates are routed through the handler as what = 1 so that the list and the letter index
		// are changed on the handler's thread.
		Message msg = getHandler().obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(sessionAdapter != null){
			sessionAdapter.getServerHeaderHelper().onActivityResult(requestCode, resultCode, data);
		}

		if(requestCode == 208 &&
				resultCode == 212){
			Intent intent = new Intent(getActivity2(), ChooseWayToLoginRegisterActivity.class);
			intent.putExtra("intentionType", 0);
			startActivity(intent);
			getActivity2().finish();
		}

	}

	@Override
	protected MessageListPresenter createPresenter() {
		return new MessageListPresenter();
	}

	@Override
	public Refreshable getFilterAdapter() {
		return sessionAdapter;
	}

	/** After a swipe deleted a session's chats: the list is read again. */
	@Override
	public void refreshFilter() {
		loadSessions();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			// When the fragment is hidden, the pending clear is cancelled and the flag is reset
			// directly, so no stale unread scroll survives.
			isScrollingToUnread = false;
			getHandler().removeCallbacks(clearScrollRunnable);
		}
		else{
			loadSessions();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadSessions();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		llv.setOnTouchingLetterChangedListener(letterChangedListener);
		if(SyimApp.isBetaFeatureEnabled()){
			getCenterTextView().setOnTouchListener(gestureListener);
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		smoothScroller = new SwipeSmoothScroller(getContext());
		sessionAdapter = new RecycleRecentlySessionAdapter(getActivity2());
		sessionAdapter.setOnSelectListener(sessionSelectListener);
		sessionAdapter.setEmptyView(tvEmptyList);
		SwipeMenuAdapter swipeMenuAdapter = new SwipeMenuAdapter(getContext(), sessionAdapter);
		swipeMenuAdapter.setMenuCreator(swipeMenuCreator);
		swipeMenuAdapter.setOnMenuItemClickListener(menuItemClickListener);
		layoutManager = new LinearLayoutManager(getContext());
		sessionRecyclerView.setLayoutManager(layoutManager);
		sessionRecyclerView.setAdapter(swipeMenuAdapter);
		sessionRecyclerView.setItemAnimator(null);

		sessionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// While a programmatic scroll to unread is running, the intermediate positions are
				// not saved; otherwise they would overwrite the target set in
				// scrollToUnreadSession.
				if (!isScrollingToUnread) {
					int[] result = findFirstVisibleItem(layoutManager);
					if(sessionAdapter != null){
						sessionAdapter.setFirstUnread(result[0], result[1]);
					}
				}
			}
		});

		// Each observer added here must be removed in releaseViews; otherwise the service keeps
		// this fragment alive.
		getService().addChatObserver(dataObserver3);
		getService().addMessageObserver(dataObserver3);
		getService().addRosterObserver(dataObserver3);
		getService().addServerObserver(dataObserver3);


		getService().addMessageObserver(messageObserver);

		loadSessions();
	}



	/**
	 * Despite the presenter method's name, this is the single entry point for reloading the
	 * sessions.
	 */
	public void loadSessions() {
		presenter.openSettings();
	}

	@Override
	protected void onDestroyData() {
		super.onDestroyData();

		if(getService() != null){
			getService().removeChatObserver(dataObserver3);
			getService().removeMessageObserver(dataObserver3);
			getService().removeRosterObserver(dataObserver3);
			getService().removeServerObserver(dataObserver3);

			getService().removeMessageObserver(messageObserver);
		}

	}

	/**
	 * 先滚动，再刷新位置
	 */
	public void scrollToUnreadSession() {
		// -1 means there is no unread session, and nothing scrolls.
		int position = sessionAdapter.updateFirstUnreadPosition();
		if(position == -1){
			return;
		}

		// scroll to one item above the first unread one
		int scrollPosition = position;
		if(scrollPosition != 0){
			scrollPosition--;
		}

		isScrollingToUnread = true;
		smoothScroller.setTargetPosition(scrollPosition);
		RecyclerView.LayoutManager rv = sessionRecyclerView.getLayoutManager();
		rv.startSmoothScroll(smoothScroller);
		// The offset is recorded as 0 right away, because onScrolled ignores positions until
		// clearScrollRunnable runs about 200 ms later.
		sessionAdapter.setFirstUnread(position, 0);
		getHandler().postDelayed(clearScrollRunnable, 200);
	}


	protected void openUserCloud(String proxyJid) {
		// An unknown jid does nothing.
		User user = getChatService().findUserByJid(proxyJid);
		if(user != null){
			Intent intent = new Intent(getContext(), PrivateCloudActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	}

}
