/*
 * A popup that shows a server list through BookServerListAdapter, which reads its data back from
 * this popup through getServerList, since the popup is the adapter's ServerListProvider. Callers
 * push new data with setServerList, which stores it and asks the adapter to redraw. Each
 * overridden show method dims the host activity window to backgroundAlpha after showing, and the
 * dismiss listener restores it to 1, so the context must be an Activity. Tapping a row passes that
 * user's server id to the listener and leaves the popup open.
 */
package com.example.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.example.adapter.BookServerListAdapter;
import com.example.bean.ServerListInfo;
import com.example.bean.User;
import com.example.service.smack.ChatServiceApi;
import com.example.view.ListView.WindowListView;
import com.ljs.sxt.R;

public class ServerListPopup extends PopupWindow implements
		BookServerListAdapter.ServerListProvider, AdapterView.OnItemClickListener {

	private Context context;
	/** 背景的透明度 */
	private float backgroundAlpha = 0.5f;
	/** viewpop 内容布局 */
	private View contentView;
	/** server list的列表视图 */
	private WindowListView listView;
	/** server list 的数据适配器 */
	private BookServerListAdapter adapter;
	/** 当前的服务器列表信息 */
	private ServerListInfo selectedServer;
	/** 服务控制器 */
	private ChatServiceApi chatService;
	private OnServerSelectedListener listener;

	public ServerListPopup(Context context, ChatServiceApi chatService,
			OnServerSelectedListener listener) {
		super();

		this.context = context;
		this.chatService = chatService;
		this.listener = listener;
		this.contentView = LayoutInflater.from(context).inflate(
				R.layout.book_server_list_layout, null);
		this.listView = (WindowListView) contentView
				.findViewById(R.id.wlServerList);
		this.listView.setOnItemClickListener(this);
		// The adapter gets this popup as its provider, so it reads selectedServer on each redraw
		// rather than holding its own copy.
		this.adapter = new BookServerListAdapter(this.context, this);
		this.listView.setAdapter(adapter);

		setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());// 设置背景
		// 添加pop窗口关闭事件，隐藏恢复透明度
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 隐藏恢复透明度
				restoreAlpha();
			}
		});
	}

	@Override
	public ServerListInfo getServerList() {
		return this.selectedServer;
	}

	/**
	 * Synchronized on the popup, like setServerList, so a store and its redraw request are not
	 * interleaved with another caller's.
	 */
	public synchronized void refresh() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 恢复屏幕透明度
	 */
	public void restoreAlpha() {
		setWindowAlpha(1f);
	}

	/**
	 * 设置窗口透明度
	 */
	public void setWindowAlpha(float alpha) {
		// 获取窗口属性
		WindowManager.LayoutParams layoutParmas = ((Activity) this.context)
				.getWindow().getAttributes();
		// 设置窗口透明度
		layoutParmas.alpha = alpha;
		// 重新设置窗口属性
		((Activity) this.context).getWindow()
				.setAttributes(layoutParmas);
	}

	public synchronized void setServerList(ServerListInfo serverList) {
		// The new value becomes visible only through getServerList once the adapter redraws, which
		// refresh requests.
		this.selectedServer = serverList;
		refresh();
	}

	/**
	 * 选择服务列表中的服务器，进行切换
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			// The adapter's item is cast to User; rows whose item is null are ignored, and the
			// listener is never called for them.
			User user = (User) this.adapter.getItem(position);
			if (user != null) {
				listener.onServerSelected(user.getServerInfo().getServerId());
			}
		}

	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		// Dimming happens after super shows the popup; every show overload here repeats this, so
		// each way of opening the popup dims the window.
		this.setWindowAlpha(this.backgroundAlpha);// 设置窗口透明度
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		this.setWindowAlpha(this.backgroundAlpha);// 设置窗口透明度
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		this.setWindowAlpha(this.backgroundAlpha);// 设置窗口透明度
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		this.setWindowAlpha(this.backgroundAlpha);// 设置窗口透明度
	}

	/**
	 * Receives the server id of the tapped row's user.
	 */
	public interface OnServerSelectedListener {
		public void onServerSelected(String serverId);
	}
}
