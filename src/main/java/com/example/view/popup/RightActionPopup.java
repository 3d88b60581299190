/*
 * A focusable popup that lists the given action strings in a WindowListView. Tapping a row
 * dismisses the popup and then reports the row's position to the listener. On dismiss,
 * restoreAlpha sets the host activity window back to full opacity. Both alpha methods change that
 * window's attributes, so the context passed in must be an Activity. This class never dims the
 * window itself; only callers of setWindowAlpha do.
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
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.view.ListView.WindowListView;
import com.ljs.sxt.R;

import java.util.List;

import log.Logger2;

public class RightActionPopup extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context context;
	/** viewpop 内容布局 */
	private View contentView;
	/** 操作列表视图 */
	private WindowListView listView;
	/** 操作列表的数据适配器 */
	private ActionAdapter adapter;
	
	/**操作选中事件监听器*/
	private OnActionSelectedListener listener;
	/**
	 * May be null, in which case the list shows no rows.
	 */
	private List<String> actions;
	

	public RightActionPopup(Context context,List<String> actions) {
		super();

		this.context = context;
		this.actions = actions;
		// Inflating with a null parent means the root's layout attributes from the XML are not
		// applied.
		this.contentView = LayoutInflater.from(context).inflate(
				R.layout.book_server_list_layout, null);
		this.contentView.setBackgroundResource(R.drawable.pop_action_right);
		this.listView = (WindowListView) contentView
				.findViewById(R.id.wlServerList);
		this.listView.setOnItemClickListener(this);
		this.adapter = new ActionAdapter();
		this.listView.setAdapter(adapter);

		setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// PopupWindow needs some background for outside touches to dismiss it on older Android
		// releases; an empty BitmapDrawable supplies one while drawing nothing.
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

	
	private class ActionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list yields 0 rows, so getItem and getView are never reached with a null
			// list.
			return actions==null?0:actions.size();
		}

		@Override
		public Object getItem(int position) {
			return actions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Equal action strings share an id, because the id is the string's hashCode.
			return getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Recycled row views are reused; the item_textview root must be a TextView for the
				// cast below.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview, parent,false);
			}
			TextView tv = (TextView) convertView;
			tv.setText(actions.get(position));
			return convertView;
		}
		
	}
	
	public interface OnActionSelectedListener{
		public void onActionSelected(int position);
	}


	/**
	 * 选中列表中的某个操作
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger2.debug("RightActionPopup", "选中："+actions.get(position));
		// The popup is dismissed before the callback, so the window alpha is already restored when
		// the listener runs.
		this.dismiss();
		if (listener != null) {
			listener.onActionSelected(position);
		}

	}

	/**
	 * Replaces any earlier listener; null stops notifications.
	 */
	public void setOnActionSelectedListener(OnActionSelectedListener listener) {
		this.listener = listener;
	}


}
