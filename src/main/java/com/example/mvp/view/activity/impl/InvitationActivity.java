/*
 * Screen for inviting a new user. A non-admin enters a nickname of 2 to 8 characters and then
 * chooses a QR invite (rlScan, type 0) or a text invite (rlText, type 1); admins get a search
 * entry instead of the name row and skip the name checks. Presenter callbacks (showHint,
 * showAuditCount, showMessage) post handler messages 2782, 3 and 2783, which handleMessage turns
 * into dialogs and navigation. A code from requestVas feeds applyVas. Its result opens a display
 * activity, and RESULT_OK from that screen finishes this one. Any other result clears the name and
 * fetches a fresh code.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.AppConfigHolder;
import app.chat.view.ShareView;
import app.mvp.presenter.VasPresenter;
import app.util.InputValidator;
import app.view.ServerManageView;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class InvitationActivity extends BaseMvpActivity<ShareView, ServerManageView, VasPresenter> implements ShareView {
	/**
	 * serverName comes from the intent extras or the saved state and is passed on under
	 * serverNameKey.
	 */
	private String serverName, nickName;

    /**
     * Code fetched ahead of time. It is used once and cleared after the display opens, after a
     * cancelled retry dialog and after a returned display.
     */
    private String inviteCode;
    private List<String> existingNicknames;
    /**
     * inviteType is 0 for QR, 1 for text and -1 after resetInviteState. requestState is 1 while a
     * code request is pending, 0 once a result is handled, and 2 after resetInviteState, which
     * makes a late result be ignored.
     */
    private int inviteType, requestState;
    /**
     * True while a code fetched ahead is awaited; the next showHint then only stores the code and
     * posts no message.
     */
    private boolean awaitingInitialCode;

    @BindView(R.id.llInputName)
    LinearLayout llInputName;
    @BindView(R.id.rlSearch)
    RelativeLayout rlSearch;
    @BindView(R.id.etNickName)
    EditText etNickName;
    @BindView(R.id.rlScan)
    LinearLayout rlScan;
    @BindView(R.id.ivScan)
    ImageView ivScan;
    @BindView(R.id.tvScan)
    TextView tvScan;
    @BindView(R.id.rlText)
    LinearLayout rlText;
    @BindView(R.id.ivText)
    ImageView ivText;
    @BindView(R.id.tvText)
    TextView tvText;
    @BindView(R.id.tvAuditFlag)
    TextView tvAuditFlag;

    /**
     * 输入框监听
     */
    private TextWatcher nickNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts characters: "ab" enables the entries, while "a" or nine characters disable
            // them.
            setEntryEnabled(s.length() >= 2 && s.length() <= 8);
        }
    };

    /**
     * Reloads the list of existing names whenever the roster changes.
     */
    private Observer rosterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            loadRoster();
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            /** 更新audit标志 */
            case 3:
                int count = msg.arg1;
                String content = null;
                if (count == 0) {
                    tvAuditFlag.setVisibility(View.GONE);
                } else {
                    if (count > 99) {
                        content = getString(R.string.more_message_count);
                    } else {
                        content = String.valueOf(count);
                    }
                    tvAuditFlag.setText(content);
                    tvAuditFlag.setVisibility(View.VISIBLE);
                }
                break;
            case 2782://注册码请求结果
                // A result that arrives after resetInviteState is consumed without any effect.
                if (requestState == 2) {
                    return true;
                }
                requestState = 0;
                dismissLoadingDialog(2730);
                // The arg1 values come from showHint. With 1 the code is in obj and gets
                // submitted. With 2 a retry dialog 3003 appears, and its answer comes back in
                // onDialogResult. With 4 a message about the full user count is shown.
                switch (msg.arg1) {
                    case 1:
                        generateInvite(msg.obj.toString());
                        break;
                    case 2:
                        showSnackOrDialogWithRes(3003,R.string.get_register_code_fail,R.string.get_register_code_fail_hint);
                        break;
                    case 4:
                        showMessageDialogWithRes(R.string.hint,R.string.get_register_code_user_is_full);
                        break;
                }
                break;
            case 2783://邀请内容已生成
                // Closes the dialog that submitInvitation opened before calling applyVas.
                dismissLoadingDialog(2731);
                openInviteDisplay(msg.obj.toString());
                break;
            default:
                return false;
        }
        return true;
    }

    @OnClick({R.id.rlScan,R.id.rlSearch,R.id.rlText})
    public void onClick(View v) {
        // A click clears a pending state, so startRegistration is never blocked by an earlier
        // request when called from here.
        if (requestState == 1) {
            requestState = 0;
        }
        switch (v.getId()) {
            case R.id.rlScan:
                nickName = etNickName.getText().toString();
                if (!checkNickName()) {
                    return;
                }
                // Without a stored code, a new request is made and the invite waits for message
                // 2782; with one, the invite is submitted at once.
                if (TextUtils.isEmpty(inviteCode)) {//start get code
                    startRegistration(0);//生成二维码
                } else {
                    inviteType = 0;
                    generateInvite(null);
                }
                break;
            case R.id.rlSearch:
                startActivity(new Intent(this,SearchRosterActivity.class));
                break;
            case R.id.rlText:
                nickName = etNickName.getText().toString();
                if (!checkNickName()) {
                    return;
                }
                if (TextUtils.isEmpty(inviteCode)) {//start get code
                    startRegistration(1);
                } else {
                    inviteType = 1;
                    generateInvite(null);
                }
                break;
        }
    }

    /**
     * 检测昵称格式
     */
    private boolean checkNickName() {
        // Admins skip every name check.
        if (AppConfigHolder.getInstance().getConfig().isAdmin()) {
            return true;
        }
        // On a bad format the whole text is selected and focused so the user can retype it.
        if (!InputValidator.isLowerAlnumChinese(nickName)) {
            showToastWithRes(R.string.nick_name_hint);
            etNickName.setSelection(0,etNickName.getText().toString().length());
            etNickName.requestFocus();
            return false;
        }
        // Duplicate check against the contacts' names; until they have been read the user is asked
        // to try again (and they are read again, e.g. when the account logged in after binding).
        if (existingNicknames == null) {
            loadRoster();
            showToastWithRes(R.string.handling_retry);
            return false;
        }
        // This is the same text the click just copied into nickName.
        String text = etNickName.getText().toString();
        if (existingNicknames.contains(text)) {
            showToastWithRes(R.string.input_nickname_exists);
            return false;
        }
        return true;
    }

    @Override
    public void onDialogResult(int requestCode, boolean ok) {
        super.onDialogResult(requestCode, ok);
        switch (requestCode) {
            case 3003:
                if (ok) {
                    // Retries with the last chosen invite type; cancelling drops any stored code.
                    this.startRegistration(inviteType);
                } else {
                    inviteCode = null;
                }
                break;
        }
    }

    private synchronized void generateInvite(String code) {
        // A null or empty code falls back to the stored inviteCode, which is the path a click
        // takes when a code already exists.
        if (TextUtils.isEmpty(code)) {
            code = inviteCode;
        }
        this.submitInvitation(nickName,code);
    }

    /**
     * Sets requestState to 2 so handleMessage drops any result still on its way, then closes the
     * loading dialog and calls cancelVas.
     */
    private synchronized void resetInviteState() {
        this.inviteType = -1;
        this.requestState = 2;
        dismissLoadingDialog(2730);
        this.presenter.cancelVas();
    }

    private synchronized void startRegistration(final int inviteType) {
        // While a request is pending, a second call returns without showing a dialog or sending
        // another request.
        if (requestState == 1) {
            return;
        }
        this.inviteType = inviteType;
        showLoadingDialogWithRes(
                2730,
                R.string.get_register_ing);
        this.startCodeRequest();
    }

    /**
     * 未填写昵称时，扫码和输入按钮先禁用
     */
    private void setEntryEnabled(boolean enabled) {
        // Clickability is toggled together with the grey icons and colours, so disabled entries
        // ignore taps.
        if (enabled) {
            ivScan.setImageResource(R.drawable.icon_scan_qr);
            ivText.setImageResource(R.drawable.icon_input_text_code);
            tvScan.setTextColor(getResources().getColor(R.color.text_content));
            tvText.setTextColor(getResources().getColor(R.color.text_content));
            rlScan.setClickable(true);
            rlText.setClickable(true);
        } else {
            ivScan.setImageResource(R.drawable.icon_scan_qr_grey);
            ivText.setImageResource(R.drawable.icon_input_text_code_grey);
            tvScan.setTextColor(getResources().getColor(R.color.input_text_hint));
            tvText.setTextColor(getResources().getColor(R.color.input_text_hint));
           rlScan.setClickable(false);
           rlText.setClickable(false);
        }
    }

    private void openInviteDisplay(String displayContent) {
        Intent intent = null;
        // Only type 0 opens the QR display; every other value, including -1, opens the text
        // display.
        if (this.inviteType == 0){
            intent = new Intent(this,DisplayQRInvitationActivity.class);
        } else {
            intent = new Intent(this,DisplayTextInvitationActivity.class);
        }
        intent.putExtra("serverNameKey",serverName);
        intent.putExtra("inviterName", getChatService().getCurrentUser().getUserName());
        intent.putExtra("nickNameKey",nickName);
        intent.putExtra("codeContent",displayContent);
        // Request code 1 is answered in onActivityResult; the stored code is cleared right after,
        // so each code is shown only once.
        startActivityForResult(intent,1);
        inviteCode = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isAdmin = AppConfigHolder.getInstance().getConfig().isAdmin();

        if(isAdmin) {
            llInputName.setVisibility(View.GONE);
            rlSearch.setVisibility(View.VISIBLE);
        } else {
            llInputName.setVisibility(View.VISIBLE);
            rlSearch.setVisibility(View.GONE);
        }

        // After recreation the saved state is read; otherwise the launch extras are.
        Bundle bundle = savedInstanceState == null ? getIntent()
                .getExtras() : savedInstanceState;
        serverName = bundle.getString("serverNameKey");
        // Admins start with the entries enabled, and others wait until the watcher sees a valid
        // length.
        setEntryEnabled(isAdmin);
        etNickName.addTextChangedListener(nickNameWatcher);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serverName = savedInstanceState.getString("serverNameKey");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the first code is still awaited, cancelRosterRequest runs again on each resume, as
        // onServiceBound does before requesting.
        if (awaitingInitialCode) {
            cancelRosterRequest();
        }
        // Entry is enabled when the nickname row is hidden, as it is for admins, or when the
        // entered nickname has 2 to 8 characters.
        int nickLength = etNickName.getText().length();
        setEntryEnabled(llInputName.getVisibility() == View.GONE || (nickLength >= 2 && nickLength <= 8));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("serverNameKey", serverName);
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        // Pairs with addRosterObserver in onServiceBound so roster changes stop arriving after
        // unbinding.
        getChatService().removeRosterObserver(rosterObserver);
    }


    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The flag is set before startCodeRequest so that its reply is stored quietly as
        // inviteCode.
        awaitingInitialCode = true;
        cancelRosterRequest();
        startCodeRequest();
        // The contacts' names are what checkNickName refuses; RosterUtil's changes reach the roster observers.
        getChatService().addRosterObserver(rosterObserver);
        // Loads the names at once instead of waiting for the first roster change.
        rosterObserver.update(null, null);//手动调用
    }

    @Override
    protected VasPresenter createPresenter() {
        return new VasPresenter();
    }

    @Override
    public ChatServiceApi getChatService2() {
        return getChatService();
    }

    @Override
    public void onBackNavigation() {
        finish();
    }

    public void loadRoster() {
        presenter.reloadVas();
    }

    public void cancelRosterRequest() {
        presenter.selectVas();
    }

    public void submitInvitation(String nickName, String code) {
        showLoadingDialogWithRes(
                2731,
                R.string.loading_invitation_code);
        presenter.applyVas(nickName,code);
    }

    public void startCodeRequest() {
        // The state is set before the request, so a reply handled in handleMessage finds it at 1
        // and resets it to 0.
        requestState = 1;
        this.presenter.requestVas();
    }

    @Override
    public void showHint(String code) {
        // Only the first reply after the flag is set is stored; later replies become message 2782.
        if (awaitingInitialCode) {
            awaitingInitialCode = false;
            inviteCode = code;
        } else {
            Message msg = this.getHandler().obtainMessage();
            msg.what = 2782;
            // The empty-string check must come first, because TextUtils.isEmpty is true for both
            // "" and null. So "" gives 4, null gives 2, and any other code gives 1 with the code
            // in obj.
            if ("".equals(code)) {
                msg.arg1 = 4;
            } else if (TextUtils.isEmpty(code)) {
                msg.arg1 = 2;
            } else {
                msg.arg1 = 1;
                msg.obj = code;
            }
            msg.sendToTarget();
        }
    }

    @Override
    public void showAuditCount(int count) {
        Message message = getHandler().obtainMessage();
        message.arg1 = count;
        message.what = 3;
        message.sendToTarget();
    }

    @Override
    public void showSuggestions(List<String> ss) {
        // Stays null until the first delivery, which checkNickName treats as not yet loaded.
        this.existingNicknames = ss;
    }

    @Override
    public void showMessage(String info) {
        Message message = getHandler().obtainMessage();
        message.what = 2783;
        message.obj = info;
        message.sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Any result other than RESULT_OK resets the form and fetches a new code ahead of
                // time with awaitingInitialCode set.
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    etNickName.setText("");
                    etNickName.requestFocus();
                    inviteCode = null;
                    awaitingInitialCode = true;
                    startCodeRequest();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A pending code request is cancelled before finishing; otherwise the screen simply
        // finishes.
        if (requestState == 1) {
            this.resetInviteState();
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invitation;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.invite_new_user);
    }

    @Override
    public int getTitleBarMode() {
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
    public boolean shouldBindService() {
        return true;
    }

    /** Results from the presenter reach the screen as handler messages (handleMessage). */
    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }
}
