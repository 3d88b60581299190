/*
 * Offers three clean-ups (clear chat records, reset the local client, clear data for one server)
 * plus a link to scheduled clearing. Each action shows a confirm dialog or a server picker, then a
 * loading dialog, then calls the presenter. The presenter answers through three ToggleView methods
 * that post handler messages: setHidden (209) for chat records, setChecked (210) for the reset,
 * setEnabledState (211) for the server clear. Each message closes its loading dialog and shows
 * success or failure. A successful reset restarts the app at the chooser with intentionType 3.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.sheet.ClearBottomSheet;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.ImService;

import app.core.ui.manager.ActivityStack;
import app.view.QrCodeView;
import app.mvp.presenter.SessionPresenter;
import app.chat.view.ToggleView;

import java.util.List;

public class ClearActivity extends BaseMvpActivity<ToggleView, QrCodeView, SessionPresenter> implements ToggleView {

    @BindView(R.id.llTimingClear)
    LinearLayout llTimingClear;
    @BindView(R.id.vLine2)
    View vLine2;
    @BindView(R.id.rlClearServer)
    RelativeLayout rlClearServer;
    /**
     * Filled from the service's friends list once it is bound; updateClearServerVisibility shows
     * the server row only when the list has entries.
     */
    List<User> serverUsers;
    /**
     * The picker hands back one user, and that user's server id is the one cleared.
     */
    private ClearBottomSheet.ClearConfirmListener serverSelectListener = new ClearBottomSheet.ClearConfirmListener() {
        @Override
        public void onClearConfirmed(ClearBottomSheet sheet, User user) {
            clearServer(user.getServerInfo().getServerId());
        }
    };

    @Override
    public boolean shouldBindService() {
        return true;
    }

    /** Results from the presenter reach the screen as handler messages (handleMessage). */
    @Override
    protected boolean needsHandler() {
        return true;
    }

    private void updateClearServerVisibility() {
        // A null or empty list hides both the server row and the line above it.
        if (serverUsers != null && !serverUsers.isEmpty()) {
            vLine2.setVisibility(View.VISIBLE);
            rlClearServer.setVisibility(View.VISIBLE);
        } else {
            vLine2.setVisibility(View.GONE);
            rlClearServer.setVisibility(View.GONE);
        }
    }

    @OnClick(value = {R.id.rlClearLocal, R.id.rlClearMessageLogging, R.id.rlClearServer, R.id.llTimingClear})
    public void onViewClicked(View v) {
        // Chat records and reset go through confirm dialogs 178 and 177, answered in
        // onDialogResult. The server row opens a picker over serverUsers. Scheduled clearing
        // passes along the current user and needs the service to be an ImService.
        switch (v.getId()) {
            case R.id.rlClearMessageLogging:
                hideKeyboard();
                showSnackOrDialogWithRes(178, R.string.clear_message_logging
                        , R.string.only_clear_chatting_records_hint);
                break;
            case R.id.rlClearLocal:
                hideKeyboard();
                showSnackOrDialogWithRes(177, R.string.clear_local,
                        R.string.completely_reset_client_hint);
                break;
            case R.id.rlClearServer:
                ClearBottomSheet bottomSheet = new ClearBottomSheet(ClearActivity.this);
                bottomSheet.setUsers(serverUsers);
                bottomSheet.setOnClearListener(serverSelectListener);
                bottomSheet.showSheet();
                break;
            //定时清除
            case R.id.llTimingClear:
                hideKeyboard();
                Intent t = new Intent(this, ChatsClearSchedulerActivity.class);
                t.putExtra("user", ((ImService) getChatService()).getCurrentUser());
                startActivity(t);
                break;
        }
    }

    /**
     * Each case closes the loading dialog its action opened (193, 194, 195) and reads arg1, where
     * 1 means success. A successful reset uses confirm dialog 196 instead of a plain message, so
     * onMessageDialogShown can restart the app. Unknown what values return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 209:
                hideKeyboard();
                dismissLoadingDialog(193);
                if (msg.arg1 == 1) {
                    hideKeyboard();
                    showMessageDialogWithRes(R.string.clear_message_logging, R.string.clear_succeed);
                } else {
                    hideKeyboard();
                    showMessageDialogWithRes(R.string.clear_message_logging, R.string.clear_failed);
                }
                return true;
            case 210:
                hideKeyboard();
                dismissLoadingDialog(194);
                if (msg.arg1 == 1) {
                    hideKeyboard();
                    showConfirmDialogWithRes(196
                            , R.string.clear_local, R.string.reset_succeed);
                } else {
                    hideKeyboard();
                    showMessageDialogWithRes(R.string.clear_local, R.string.reset_failed);
                }
                return true;
            case 211:
                //清除服务器消息
                hideKeyboard();
                dismissLoadingDialog(195);
                if (msg.arg1 == 1) {
                    hideKeyboard();
                    showMessageDialogWithRes(R.string.clear_server, R.string.clear_succeed);
                } else {
                    hideKeyboard();
                    showMessageDialogWithRes(R.string.clear_server, R.string.clear_failed);
                }
                return true;
            default:
                return false;
        }
    }

    public void startClearMessages() {
        hideKeyboard();
        this.showLoadingDialogWithRes(193, R.string.clear_ing);
        // Its answer comes back through setHidden as message 209.
        presenter.connect();
    }

    public void resetLocal() {
        hideKeyboard();
        this.showLoadingDialogWithRes(194, R.string.reset_ing);
        // Its answer comes back through setChecked as message 210.
        presenter.disconnect();
    }

    public void clearServer(String serverId) {
        hideKeyboard();
        this.showLoadingDialogWithRes(195, R.string.clear_server);
        // Its answer comes back through setEnabledState as message 211.
        presenter.connectTo(serverId);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.clear);
    }

    @Override
    protected SessionPresenter createPresenter() {
        return new SessionPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDialogResult(int requestCode, boolean isYes) {
        super.onDialogResult(requestCode, isYes);
        // Only a Yes answer starts the action that was confirmed.
        if (requestCode == 177) {
            if (isYes) {
                resetLocal();
            }
        } else if (requestCode == 178) {
            if (isYes) {
                startClearMessages();
            }
        } else if (requestCode == 179) {
            if (isYes) {
                clearServer(serverUsers.get(0).getServerInfo().getServerId());
            }
        }
    }

    @Override
    public void onMessageDialogShown(int requestCode) {
        super.onMessageDialogShown(requestCode);
        // Acts as soon as dialog 196 appears: every activity is finished, and the chooser is
        // started from the application context. Starting from that context needs
        // FLAG_ACTIVITY_NEW_TASK, since no activity is used to start it.
        if (requestCode == 196) {// 如果完成重置，直接返回到登录页
            ActivityStack.getInstance().finishAll();
            Intent intent = new Intent(ClearActivity.this, ChooseWayToLoginRegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("intentionType", 3);
            SyimApp.getAppInstance().startActivity(intent);
        }
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // Example: setEnabledState(true) posts what 211 with arg1 1, which handleMessage shows as
        // a successful server clear.
        Message m = this.getHandler().obtainMessage();
        m.what = 211;
        m.arg1 = enabled ? 1 : 0;
        m.sendToTarget();
    }

    @Override
    public void setChecked(boolean isCheck) {
        Message m = this.getHandler().obtainMessage();
        m.what = 210;
        m.arg1 = isCheck ? 1 : 0;
        m.sendToTarget();
    }

    @Override
    public void setHidden(boolean hidden) {
        Message m = this.getHandler().obtainMessage();
        m.what = 209;
        m.arg1 = hidden ? 1 : 0;
        m.sendToTarget();
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The server list is known only after binding. Until then, the server row keeps the
        // visibility set in the layout.
        serverUsers = getChatService().getFriends();
        updateClearServerVisibility();
    }
}
