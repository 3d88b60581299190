/*
 * Shows a nickname and an invitation text taken from the intent extras. The Copy button puts the
 * text on the clipboard, and the Send button opens an SMS composer with the text filled in.
 * Confirm in the title bar returns RESULT_OK, while back navigation or the back key returns
 * RESULT_CANCELED.
 */
package com.example.mvp.view.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.ljs.sxt.R;

import app.mvp.presenter.RoomMemberPresenter;
import app.view.SplashView;

public class DisplayTextInvitationActivity extends BaseMvpActivity<Object, SplashView, RoomMemberPresenter> implements MvpView {
    @BindView(R.id.tvNickName)
    TextView tvNickName;
    @BindView(R.id.btnCopy)
    Button btnCopy;
    @BindView(R.id.btnSend)
    Button btnSend;
    @BindView(R.id.tvCodeContent)
    TextView tvCodeContent;

    private String nickName;
    private String codeContent;

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.text_invitation);
    }

    @Override
    protected RoomMemberPresenter createPresenter() {
        return new RoomMemberPresenter();
    }

    @Override
    public void onBackNavigation() {
        finishCancelled();
    }

    @Override
    public void onConfirm() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishCancelled();
    }

    @OnClick({R.id.btnCopy, R.id.btnSend})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCopy:
                // Below API 11 only android.text.ClipboardManager exists; from 11 on, the
                // android.content class is used. Both branches copy the same codeContent.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(codeContent);
                } else {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(codeContent);
                }
                // The toast is shown after either branch.
                showToastWithRes(R.string.copy_succeed);
                break;
            case R.id.btnSend:
                // With no number after smsto: the recipient stays empty for the user to fill in;
                // the sms_body extra supplies the message text.
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", codeContent);
                startActivity(it);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the QR screen, this one reads only the intent extras and writes no saved state.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        nickName = bundle.getString("nickNameKey");
        codeContent = bundle.getString("codeContent");

        tvNickName.setText(nickName);
        tvCodeContent.setText(codeContent);
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.accomplish);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_text_invitation;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 1;
    }
}
