/*
 * Lets the user type or paste a string code and hands it back to the caller as the "result" extra
 * with RESULT_OK, while back returns RESULT_CANCELED with no data. On every resume a task waits
 * one second on the activity handler, then parses the clipboard's first item with QrCodeParser. If
 * that gives an available CodeInfo, the text is copied into the field; otherwise a toast reports
 * an illegal code. A text watcher keeps the commit button enabled only while the field has text.
 */
package com.example.mvp.view.activity.impl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import app.mvp.presenter.SubServerPresenter;
import app.util.QrCodeParser;
import app.view.EmptyStateView;
import com.example.bean.CodeInfo;
import log.Logger2;
import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.ljs.sxt.R;

import app.xmpp.error.CodeParseException;

public class InputStringCodeActivity extends BaseMvpActivity<Object, EmptyStateView, SubServerPresenter> implements MvpView {

    @BindView(R.id.etStringCode)
    EditText etStringCode;
    @BindView(R.id.btnCommit)
    Button btnCommit;

    /**
     * Returns null in each case where there is nothing to read: no clipboard service, no primary
     * clip, a clip with no items, or a first item with no text. Only item 0 is looked at.
     */
    private String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            Logger2.debug("cp","clipboardManager==null");
            return null;
        }
        ClipData data = cm.getPrimaryClip();
        if (data == null || data.getItemCount() == 0) {
            return null;
        }
        CharSequence text = data.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    private void checkClipboard() {
        // This runs on every onResume, so returning from another app checks the clipboard again.
        getHandler().postDelayed(new Runnable() {//延迟一秒读取剪贴板
            @Override
            public void run() {
                String clipboard = getClipboardText();
                // An empty clipboard does nothing and shows no toast.
                if(!TextUtils.isEmpty(clipboard)){
                    try {
                        CodeInfo codeInfo = QrCodeParser.parseQrCode(clipboard);
                        // A null or unavailable CodeInfo shows the toast, but a CodeParseException
                        // is only printed and leaves the field as it was.
                        if(codeInfo!=null && codeInfo.available()){
                            etStringCode.setText(clipboard);
                            // Selecting the whole pasted text lets the user replace it by typing
                            // straight away.
                            etStringCode.setSelection(0,clipboard.length());
                        }else{
                            showToast(getString(R.string.illegal_string_code, getString(R.string.app_name)));
                        }
                    } catch (CodeParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.string_code);
    }

    @Override
    protected SubServerPresenter createPresenter() {
        return new SubServerPresenter();
    }

    public void initTextWatcher() {
        etStringCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Filling the field from the clipboard also passes through here, so a prefilled
                // valid code enables the button.
                btnCommit.setEnabled(s.length() != 0);
            }
        });
        // The watcher reacts only to later changes, so the button starts out disabled by hand.
        btnCommit.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // The result is set explicitly so the caller sees RESULT_CANCELED and no "result" extra.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTextWatcher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkClipboard();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_string_code;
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
    public int getTitleBarStyle() {
        return 1;
    }

    @OnClick(R.id.btnCommit)
    public void onClick() {
        // The field text is returned as typed; the clipboard check only decides whether to prefill
        // it.
        String text = etStringCode.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}
