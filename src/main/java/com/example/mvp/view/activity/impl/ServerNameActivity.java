/*
 * Edits one short text value and returns it to the caller. The integer changeType from the
 * starting arguments picks the edit: rename a server (1), change a nickname (2), set a roster
 * alias (3) or rename a room (4). onCreate reads the arguments and prefills the field; submitName
 * then validates the trimmed input for that type and hands it to the presenter behind loading
 * dialog 1. A call to setOnlineStatus posts message 1 to the handler, and handleMessage closes the
 * dialog and either finishes with RESULT_OK and the new text under "updatedText" or shows a
 * failure dialog. Back, cancel or an unchanged value finish with RESULT_CANCELED.
 */
package com.example.mvp.view.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import app.view.RoomMemberView;
import app.mvp.presenter.MessageSendPresenter;
import app.chat.view.OptionsView;
import app.util.InputValidator;

public class ServerNameActivity extends BaseMvpActivity<OptionsView, RoomMemberView, MessageSendPresenter> implements OptionsView {

    /**
     * Passed to the presenter for a server rename (type 1); a nickname change (type 2) takes its
     * server ID from it.
     */
    private User user;
    /**
     * Target of an alias change (type 3); saved and restored like the other arguments.
     */
    private Roster roster;
    private Room room;
    /**
     * Value shown on entry; submitting the same trimmed text ends the screen without sending a
     * request.
     */
    private String preShowText;
    /**
     * Selects title, hint, validation and request: 1 server name, 2 nickname, 3 alias, 4 room
     * name. Any other value gets the server-name title and sends nothing on submit.
     */
    private int changeType;

    @BindView(R.id.etServerName)
    EditText etServerName;

    @BindView(R.id.tvHint)
    TextView tvHint;

    /**
     * Returns false even after submitting on the Done key, so the editor's own handling of that
     * action still runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitName();
            }
            return false;
        }
    };

    @Override
    public String getTitleText() {
        // Any value outside 1 to 4, including 0 when no arguments were found, falls through to the
        // server-name title.
        if (changeType == 1) {
            return getString(R.string.update_server_name);
        } else if (changeType == 2) {
            return getString(R.string.nickname);
        } else if (changeType == 3) {
            return getString(R.string.update_alias);
        } else if (changeType == 4) {
            return getString(R.string.update_room_name);
        }
        return getString(R.string.update_server_name);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_name;
    }


    @Override
    public ChatServiceApi getService() {
        return getChatService();
    }

    @Override
    protected MessageSendPresenter createPresenter() {
        return new MessageSendPresenter();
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
    public int getTitleBarStyle() {
        return 0;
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
    public void onBackNavigation() {
        // Both back paths report RESULT_CANCELED, so the caller can tell an abandoned edit from a
        // saved one.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onConfirm() {
        // The title bar's save button takes the same path as the keyboard's Done key.
        submitName();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                dismissLoadingDialog(1);
                // Reads the field again instead of using the submitted value, so the returned text
                // is whatever the field holds, trimmed, when the outcome arrives.
                String name = etServerName.getText().toString().trim();
                // arg1 is 1 only when setOnlineStatus was called with true.
                if (msg.arg1 == 1) {
                    //成功
                    Intent ret = new Intent();
                    ret.putExtra("updatedText", name);
                    setResult(Activity.RESULT_OK, ret);
                    finish();
                } else {
                    // Only the server-name failure uses a confirm dialog, with dialog ID 2; the
                    // other types show a plain message.
                    if (changeType == 1) {
                        showConfirmDialogWithRes(2, R.string.update_server_name, R.string.update_server_name_failed);
                    } else if (changeType == 2) {
                        showMessageDialogWithRes(R.string.nick_name_change, R.string.nick_name_change_failed);
                    } else if (changeType == 3) {
                        showMessageDialogWithRes(R.string.update_alias, R.string.update_failed);
                    } else {
                        showMessageDialogWithRes(R.string.hint, R.string.update_failed);
                    }
                }
                return true;
        }
        return false;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state takes priority over the intent extras; onSaveInstanceState writes the same
        // keys that readArguments reads, so both sources restore the same fields.
        Bundle extras = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        // Read before super.onCreate so changeType and the other fields are already set if the
        // base class calls overrides such as getTitleText while it is creating.
        readArguments(extras);

        super.onCreate(savedInstanceState);
        initViewContent();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match readArguments exactly; renaming one here without the other loses
        // that value when the activity is recreated.
        outState.putInt("changeType", changeType);
        outState.putParcelable("user", user);
        outState.putParcelable("rosterInfo", roster);
        outState.putParcelable("roomInfo", room);
        outState.putString("preShow", preShowText);
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public void setOnlineStatus(boolean isOnline) {
        // The outcome is not handled here but handed on to handleMessage as message 1, with the
        // flag carried in arg1 as 1 or 0.
        Message m = getHandler().obtainMessage();
        m.what = 1;
        m.arg1 = isOnline ? 1 : 0;
        m.sendToTarget();
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.save);
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    private boolean validateName(String value) {
        // Empty input clears the field. A name that is too short, too long or has disallowed
        // characters instead has all its text selected, so the next keystroke replaces it.
        if (TextUtils.isEmpty(value)) {
            showToastWithRes(R.string.server_name_not_be_empty);
            etServerName.setText("");
            etServerName.requestFocus();
            return false;
        }
        // Length is counted in UTF-16 units on the trimmed text: "ab" (2) and an eight-character
        // name pass, while "a" (1) and a nine-character name fail.
        if (value.length() < 2 || value.length() > 8) {
            showToastWithRes(R.string.server_name_length_hint);
            etServerName.setSelection(0, etServerName.getText().toString().length());
            etServerName.requestFocus();
            return false;
        }
        if (!InputValidator.isAlnumChinese(value)) {
            showToastWithRes(R.string.server_name_hint);
            etServerName.setSelection(0, etServerName.getText().toString().length());
            etServerName.requestFocus();
            return false;
        }
        return true;
    }


    private void readArguments(Bundle arg) {
        // With no arguments the activity asks to finish, but onCreate still continues, leaving
        // changeType at 0 and the object fields null.
        if (arg == null) {
            finish();
            return;
        }
        changeType = arg.getInt("changeType");
        user = arg.getParcelable("user");
        roster = arg.getParcelable("rosterInfo");
        room = arg.getParcelable("roomInfo");
        preShowText = arg.getString("preShow");
    }

    private void initViewContent() {
        int selectionLength = 0;
        // A previous value is prefilled and fully selected; without one the selection is 0 to 0,
        // an empty range at the start.
        if (!TextUtils.isEmpty(preShowText)) {
            etServerName.setText(preShowText);
            selectionLength = preShowText.length();
        }

        etServerName.setOnEditorActionListener(editorActionListener);

        etServerName.setSelection(0, selectionLength);

        // Type 4 reuses the nickname hint, and any other type keeps the hint text from the layout.
        if (changeType == 1) {
            tvHint.setText(R.string.server_name_hint);
        } else if (changeType == 2) {
            tvHint.setText(R.string.new_nick_name_hint);
        } else if (changeType == 3) {
            tvHint.setText(R.string.new_remark_error);
        } else if (changeType == 4) {
            tvHint.setText(R.string.new_nick_name_hint);
        }

    }

    private void submitName() {
        // The text is trimmed before the comparison, so " abc " against a previous "abc" counts as
        // unchanged and cancels.
        String name = etServerName.getText().toString().trim();
        // An empty previous value skips this check, so any submission is treated as a change.
        if (!TextUtils.isEmpty(preShowText)) {
            if (TextUtils.equals(preShowText, name)) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        }
        if (changeType == 1) {
            //修改服务器名
            if (!validateName(name)) {
                return;
            }
            // An equal nonempty previous value has already returned above, so for a valid name
            // this always holds, including when the previous value is null.
            if (!name.equals(preShowText)) {
                updateServerName(name);
            }

        } else if (changeType == 2) {
            //修改昵称
            if (TextUtils.isEmpty(name)) {
                showToastWithRes(R.string.nick_name_not_be_empty);
                etServerName.setText("");
                etServerName.requestFocus();
                return;
            }
            // Nicknames must be nonempty, at most eight characters and pass isLowerAlnumChinese,
            // unlike server names, which use isAlnumChinese and need at least two characters.
            if (name.length() > 8 || !InputValidator.isLowerAlnumChinese(name)) {
                showToastWithRes(R.string.new_nick_name_error);
                return;
            }
            updateNickName(user.getServerInfo().getServerId(), name);

        } else if (changeType == 3) {
            //修改备注
            if (name.length() > 8 || !InputValidator.isAlnumChinese(name)) {
                showToastWithRes(R.string.new_remark_error);
                return;
            }
            updateAliasOfRoster(roster, name);
        } else if (changeType == 4) {
            //修改房间名
            if (name.length() > 8 || !InputValidator.isLowerAlnumChinese(name)) {
                showToastWithRes(R.string.new_nick_name_error);
                return;
            }
            updateRoomName(name);
        }
    }

    public void updateServerName(String name) {
        // Each update opens loading dialog 1, which handleMessage dismisses when the outcome
        // arrives.
        showLoadingDialogWithRes(1, R.string.update_server_name_ing);
        presenter.sendToUser(user, name);
    }

    public void updateNickName( String serverId, String name) {
        showLoadingDialogWithRes(1, R.string.nick_name_changing);
        presenter.changeName(serverId, name);
    }

    public void updateAliasOfRoster( Roster roster, String aliasName) {
        showLoadingDialogWithRes(1, R.string.update_alias_ing);
        presenter.sendToRoster(roster, aliasName);
    }

    public void updateRoomName(String name) {
        // Shares the server-name progress text.
        showLoadingDialogWithRes(1, R.string.update_server_name_ing);
        presenter.sendToRoom(room, name);
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
