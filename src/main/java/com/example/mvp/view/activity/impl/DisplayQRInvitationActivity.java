/*
 * Shows a QR invitation image for one nickname and lets the user save it to the gallery or share
 * it. onCreate reads the nickname, server name, inviter name and code text from the intent extras
 * or the saved state. Once the service is bound, the code text goes to the presenter, and the
 * bitmap that comes back through showAvatar is shown by handleMessage and written out once as type
 * 0. showResult keeps that type 0 file for sharing, while a type 1 save (the Save button) reports
 * success through message 2. Confirm returns RESULT_OK; every other exit returns RESULT_CANCELED.
 */
package com.example.mvp.view.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.BaseMvpActivity;
import com.example.receive.MediaScanner;
import com.ljs.sxt.R;

import app.chat.view.AvatarView;
import app.mvp.presenter.ImageSharePresenter;
import app.util.DateUtils;
import app.util.FileUtils;

import java.io.File;

public class DisplayQRInvitationActivity extends BaseMvpActivity<AvatarView, app.view.AvatarView, ImageSharePresenter> implements AvatarView {

    @BindView(R.id.tvNickName)
    TextView tvNickName;
    @BindView(R.id.tvInvitationTextHelper)
    TextView tvInvitationTextHelper;

    @BindView(R.id.ivCodeContent)
    ImageView ivCodeContent;

    private String nickName;
    private String serverName;
    private String inviterName;
    private String codeContent;
    /**
     * Becomes true only when a type 1 save reports success (message 2 with arg1 == 1); after that
     * the Save button only shows a hint.
     */
    private boolean fileSaved;
    /**
     * Null until showAvatar delivers it; recycled in onDestroy.
     */
    private Bitmap qrBitmap;
    /**
     * Set by showResult for the type 0 write made right after display; sharing needs this file to
     * exist on disk.
     */
    private File savedFile;

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Does nothing until the bitmap has arrived, and does not save again once a type 1 save has
     * succeeded.
     */
    private void saveQrCode() {
        if (null == qrBitmap)
            return;

        if (!fileSaved) {
            String time = DateUtils.formatDate(DateUtils.getNow(), 1);
            // The net_structure boolean resource picks the presenter call: saveImage takes the
            // inviter name, and sendImage takes the nickname in a different argument order.
            if (getResources().getBoolean(R.bool.net_structure)) {
                presenter.saveImage(1, serverName, inviterName, time, qrBitmap);
            } else {
                presenter.sendImage(1, qrBitmap, serverName, nickName, time);
            }
        } else {
            showToastWithRes(R.string.saved_hint);
        }
    }

    private void shareQrCode() {
        File file = this.savedFile;
        // Covers a press of Send before the type 0 write has reported back, or after its file is
        // gone: the user is asked to retry.
        if (!(null != file && file.exists())) {
            showToastWithRes(R.string.handling_retry);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Lets the app picked in the chooser read the content URI built below.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");

            Uri uri = FileUtils.getFileUri(this, this.savedFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, getString(R.string.selection_send_way)));
        }
    }

    @Override
    public void showAvatar(Bitmap avatar) {
        this.qrBitmap = avatar;

        // Message 1 moves display and the automatic write into handleMessage instead of running
        // them inside this callback.
        Message msg = getHandler().obtainMessage();
        msg.what = 1;
        msg.sendToTarget();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.qr_invitation);
    }

    @Override
    protected ImageSharePresenter createPresenter() {
        return new ImageSharePresenter();
    }

    /**
     * Called from onServiceBound with the code text read in onCreate.
     */
    public void requestQrCode(String content) {
        presenter.showMessage(content);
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
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // QR bitmap generated
                if (null != qrBitmap) {
                    ivCodeContent.setImageBitmap(qrBitmap);
                    // Save the image.
                    String time = DateUtils.formatDate(DateUtils.getNow(), 1);
                    if (getResources().getBoolean(R.bool.net_structure)) {
                        // Type 0 marks this automatic write, whose file path showResult keeps in
                        // savedFile for sharing.
                        presenter.saveImage(0, serverName, inviterName, time, qrBitmap);
                    } else {
                        presenter.sendImage(0, qrBitmap, serverName, nickName, time);
                    }
                } else {
                    // Dialog code 4013 is matched in onMessageDialogShown, which then finishes
                    // with RESULT_CANCELED.
                    showConfirmDialogWithRes(4013, R.string.fail, R.string.qr_generate_fail_hint);
                }
                return true;
            case 2: // save finished, arg1 == 1 on success
                // arg1 is filled by showResult: 1 for a successful type 1 save, 0 otherwise.
                boolean code = (1 == msg.arg1);
                if (code) {
                    showToastWithRes(R.string.save_succeed);
                    fileSaved = true;
                } else {
                    showToastWithRes(R.string.save_fail);
                }
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finishCancelled();
    }

    @OnClick({R.id.btnSave, R.id.btnSend})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                saveQrCode();
                break;
            case R.id.btnSend:
                shareQrCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state replaces the intent extras (onSaveInstanceState writes
        // each of them).
        final Bundle bundle = (savedInstanceState == null ? this.getIntent().getExtras() : savedInstanceState);

        this.nickName = bundle.getString("nickNameKey");
        this.serverName = bundle.getString("serverNameKey");
        this.inviterName = bundle.getString("inviterName");
        this.codeContent = bundle.getString("codeContent");

        // Only the nickname is shown here; the QR image fills ivCodeContent later in
        // handleMessage.
        tvNickName.setText(this.nickName);
    }

    @Override
    protected void onDestroy() {
        // Frees the bitmap's pixel memory before the activity goes away; the view must not draw it
        // after this.
        if (null != this.qrBitmap)
            this.qrBitmap.recycle();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("serverNameKey", this.serverName);
        outState.putString("nickNameKey", this.nickName);
        outState.putString("inviterName", this.inviterName);
        outState.putString("codeContent", this.codeContent);
    }

    @Override
    public void showResult(int type, boolean result, String file) {
        // For example showResult(1, true, path) posts message 2 with arg1 1 and runs a media scan
        // on that path, while showResult(0, true, path) only keeps path in savedFile; the result
        // flag is ignored for type 0.
        if (type == 1) {
            Message msg = getHandler().obtainMessage();
            msg.what = 2;
            msg.arg1 = (result ? 1 : 0);
            msg.sendToTarget();

            MediaScanner.scanFile(this, new File(file));
        } else {
            this.savedFile = new File(file);
        }
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.accomplish);
    }

    @Override
    public void onMessageDialogShown(int code) {
        super.onMessageDialogShown(code);
        if (4013 == code) {
            finishCancelled();
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The QR request waits for the bound service instead of running in onCreate.
        requestQrCode(codeContent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_qr_invitation;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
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
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}
