/*
 * Screen with one switch that turns automatic chat clearing on or off for a user. The setting is
 * keyed by that user's server URL and getP5222 value. The switch starts from the stored setting. A
 * user toggle shows a loading dialog and passes the new value to the presenter. The result comes
 * back through setSwitchEnabled, which keeps or reverts the switch. suppressCheckListener and
 * pendingChecked carry the pending request between those two calls, so a revert made in code is
 * not sent again.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import app.view.UserRemindView;
import app.mvp.presenter.ConnectionPresenter;
import app.chat.view.SwitchView;

public class ChatsClearSchedulerActivity extends BaseMvpActivity<SwitchView, UserRemindView, ConnectionPresenter>
    implements SwitchView {
  private User user;

  @BindView(R.id.autoClearSwitch)
  Switch autoClearSwitch;

  // set while a check change is in progress so the programmatic revert is not handled again
  private boolean suppressCheckListener = false;
  private boolean pendingChecked;

  /**
   * A toggle while the flag is clear counts as a user change: the listener raises the flag, stores
   * the requested state and sends it. Example: the switch goes from off to on, so pendingChecked
   * is true. On failure, setSwitchEnabled(false) sets the switch back to off. This listener then
   * fires with the flag up, lowers it and returns without a new request.
   */
  private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (suppressCheckListener) {
        suppressCheckListener = false;
        return;
      }

      suppressCheckListener = true;
      showLoadingDialog(0, getString(R.string.setting_now));
      pendingChecked = isChecked;
      presenter.setStarred(user, isChecked);
    }
  };

  @Override
  protected ConnectionPresenter createPresenter() {
    return new ConnectionPresenter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A recreated activity takes the user from its own saved state, not from the launch intent.
    // Both places use the key "user".
    if (savedInstanceState == null) {
      user = getIntent().getParcelableExtra("user");
    } else {
      user = savedInstanceState.getParcelable("user");
    }

    super.onCreate(savedInstanceState);

    // Without a user there is no server setting to read or change, so the screen closes.
    if (user == null) {
      finish();
      return;
    }

    // The stored value is applied before the listener is attached, so showing it does not send a
    // request.
    autoClearSwitch.setChecked(UserUtil.isAutoClearChats(user.getServerInfo().getServerUrl(), user.getServerInfo()
        .getP5222()));

    autoClearSwitch.setOnCheckedChangeListener(checkedChangeListener);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("user", user);
  }

  /** The title bar (layout_title) carries the title and the back button. */
  @Override
  protected boolean needsTitleBar() {
    return true;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_clear_chats_scheduler;
  }

  @Override
  public int getRightIconRes() {
    return 0;
  }

  @Override
  public boolean isBackEnabled() {
    return true;
  }

  @Override
  public int getBackIconRes() {
    return R.drawable.icon_title_back;
  }

  @Override
  public String getTitleText() {
    return getString(R.string.clear_scheduler);
  }

  @Override
  public int getTitleBarStyle() {
    return 1;
  }

  @Override
  public boolean shouldBindService() {
    return true;
  }

  /**
   * May be called off the UI thread, so all switch, dialog and toast work is posted to the UI
   * thread. enabled reports whether the change succeeded, which picks the toast text.
   */
  @Override
  public void setSwitchEnabled(final boolean enabled) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (enabled) {
          autoClearSwitch.setChecked(pendingChecked);
          // the switch already shows pendingChecked, so no listener call clears the flag
          suppressCheckListener = false;
        } else {
          // when failed, set switch status to the status opposite to pendingChecked
          autoClearSwitch.setChecked(!pendingChecked);
        }

        // The dialog is dismissed on both outcomes. It is shown with the same id 0 in the
        // listener.
        dismissLoadingDialog(0);
        showToast(getString(enabled ? R.string.setting_succeed : R.string.setting_failed));
      }
    });
  }

  @Override
  public ChatServiceApi getService() {
    return getChatService();
  }

  @Override
  public void onBackNavigation() {
    finish();
  }
}
