/*
 * Offers a user search box above a swipeable list of audit entries; an AuditPresenter does the
 * work and calls back through the AuditView methods. Once the chat service is bound and a user is
 * logged in, the screen registers an observer, builds the adapter and asks the presenter to
 * reload. Later changes reported to the observer reload again. A search sends the current server
 * id and the typed name to the presenter, whose answer arrives in showAuditList. The presenter
 * callbacks shown here only post message 0 or 1 to the handler, and handleMessage does the UI
 * work.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.example.adapter.AuditAdapter;
import com.example.bean.Audit;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.huawei.phsm.SwipeMenuListView.SwipeMenu;
import com.huawei.phsm.SwipeMenuListView.SwipeMenuCreator;
import com.huawei.phsm.SwipeMenuListView.SwipeMenuItem;
import com.huawei.phsm.SwipeMenuListView.SwipeMenuListView;
import com.ljs.sxt.R;

import log.Logger2;
import app.mvp.presenter.AuditPresenter;
import app.chat.view.AuditView;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SearchRosterActivity extends BaseMvpActivity<AuditView, app.view.AuditView, AuditPresenter> implements AuditView {

  private static final String TAG = SearchRosterActivity.class.getSimpleName();

  @BindView(R.id.etServerName)
  EditText etServerName;
  @BindView(R.id.auditList)
  SwipeMenuListView auditList;

  private AuditAdapter auditAdapter;
  private ArrayList<String> searchUserNames;
  private Observer dataObserver = new Observer() {
    @Override
    public void update(Observable o, Object arg) {
      refreshAudits();
    }
  };
  /**
   * Every row gets one swipe item, a red reject button 70 dp wide.
   */
  private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

    @Override
    public void createMenu(SwipeMenu menu) {
      SwipeMenuItem deleteItem = new SwipeMenuItem(SearchRosterActivity.this);
      deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3D, 0x3D)));
      deleteItem.setWidth(DensityUtils.dpToPx(70));
      deleteItem.setTitle(getString(R.string.reject));
      deleteItem.setTitleSize(18);
      deleteItem.setTitleColor(Color.WHITE);
      menu.addMenuItem(deleteItem);
    }
  };
  private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
      // Any menu item leads to rejection, and the index is not checked; position indexes the
      // adapter's rows.
      Audit audit = (Audit) auditAdapter.getItem(position);
      rejectAudit(audit);
      return false;
    }
  };
  private AuditAdapter.AcceptListener auditItemListener = new AuditAdapter.AcceptListener() {
    @Override
    public void onAccept(int position) {
      Audit audit = (Audit) auditAdapter.getItem(position);
      agreeAudit(audit);
    }
  };

  /**
   * The observer added when the service was bound is removed.
   */
  @Override
  protected void onUnbindService() {
    super.onUnbindService();
    getChatService().removeChatObserver(dataObserver);
  }

  @Override
  public void setAuditEnabled(boolean enabled) {
    // Posts message 1, so the list is redrawn through handleMessage on the handler's thread.
    getHandler().sendEmptyMessage(1);
  }

  @Override
  public String getTitleText() {
    return getString(R.string.search_user);
  }

  @Override
  public void reloadAudit() {
    getHandler().sendEmptyMessage(1);
  }

  @Override
  public void setPending(boolean pending) {
    getHandler().sendEmptyMessage(1);
  }

  @Override
  public AuditAdapter getAuditAdapter() {
    return auditAdapter;
  }

  public void agreeAudit(Audit session) {
    presenter.approve(session);
  }

  @Override
  public void showAuditList(ArrayList<String> searchUserNames) {
    // The names are stored for handleMessage, which reads them when message 0 arrives. null and an
    // empty list lead to different dialogs there.
    this.searchUserNames = searchUserNames;
    getHandler().sendEmptyMessage(0);
    String params = searchUserNames == null ? "null" : searchUserNames.toString();
    Logger2.debug(TAG, "搜索到到好友:" + params);
  }

  @Override
  protected AuditPresenter createPresenter() {
    return new AuditPresenter();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_search_roster;
  }

  @Override
  public int getPageType() {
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
  public ChatServiceApi getAuditService() {
    return getChatService();
  }

  public void refreshAudits() {
    presenter.reloadAudits();
  }

  public void rejectAudit(Audit audit) {
    presenter.reject(audit);
  }

  @Override
  public void onBackNavigation() {
    finish();
  }

  private void setupListeners() {
    etServerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false, even after a search, leaves the editor's own handling of the action in
        // place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          doSearch();
        }
        return false;
      }
    });

    etServerName.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // drawable.
        Drawable drawable = etServerName.getCompoundDrawables()[2];
        //如果右边没有图片，不再处理
        if (drawable == null) {
          return false;
        }
        //如果不是抬起事件，不再处理
        if (event.getAction() != MotionEvent.ACTION_UP) {
          return false;
        }
        // A tap counts when it lands on the drawable's strip: with width 600, right padding 20 and
        // a 48-pixel drawable, any x above 532 starts a search. Returning false still lets the
        // EditText handle the touch itself.
        if (event.getX() > etServerName.getWidth() - etServerName.getPaddingRight() - drawable.getIntrinsicWidth()) {
          doSearch();
        }
        return false;
      }
    });
  }

  public void doSearch() {
    String serverName = etServerName.getText().toString().trim();
    // The name is trimmed first, so input made only of spaces is refused and the field is emptied.
    if (TextUtils.isEmpty(serverName)) {
      showToastWithRes(R.string.user_name_not_be_empty);
      etServerName.setText("");
      etServerName.requestFocus();
    } else {
      User account = getChatService().getCurrentUser();
      if (account == null) {
        showToastWithRes(R.string.not_login_cannot_search);
      } else {
        // Loading dialog 161 is the one closed by message 0 in handleMessage, so both places must
        // use the same id.
        showLoadingDialogWithRes(161, R.string.user_searching);
        presenter.reportAudit(account.getServerInfo().getServerId(), serverName);
      }
    }
  }

  @Override
  public boolean handleMessage(Message message) {
    switch (message.what) {
      case 0: {
        dismissLoadingDialog(161);
        // null and empty are reported separately: null reuses the not-logged-in text, and an empty
        // list says nothing was found. Otherwise the names go to SearchRosterListActivity as the
        // "searchUserNames" extra.
        if (searchUserNames == null) {
          showMessageDialogWithRes(R.string.search_user, R.string.not_login_cannot_search);
        } else if (searchUserNames.size() <= 0) {
          showMessageDialogWithRes(R.string.search_user, R.string.search_user_be_empty);
        } else {
          Intent intent = new Intent(this, SearchRosterListActivity.class);
          intent.putExtra("searchUserNames", searchUserNames);
          startActivity(intent);
        }
        return true;
      }
      case 1: {
        auditAdapter.notifyDataSetChanged();
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupListeners();
    // The swipe menu and its click handler are set here, but the adapter is attached only in
    // onServiceBound.
    auditList.setMenuCreator(menuCreator);
    auditList.setOnMenuItemClickListener(menuItemClickListener);
  }

  /**
   * The adapter is built only once the service is bound, since it needs the current user; with no
   * user logged in it is not built.
   */
  @Override
  protected void onServiceBound() {
    super.onServiceBound();
    final User account = getChatService().getCurrentUser();
    if (account == null) {
      return;
    }
    getChatService().addChatObserver(dataObserver);
    auditAdapter = new AuditAdapter(account.getJid(), account.getServerInfo().getP5222(), 0,
        auditItemListener);
    auditList.setAdapter(auditAdapter);
    refreshAudits();
  }

  @Override
  public int getBackIconRes() {
    return R.drawable.icon_title_back;
  }

  @Override
  public boolean shouldBindService() {
    return true;
  }

  @Override
  public int getLeftActionType() {
    return 1;
  }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
