/*
 * Collects a complaint text and submits it through the service's submitReport, along with the two
 * JIDs taken from the intent extras "cto" and "cfrom". A tap on submit first checks the text
 * length and then sends it. The request callbacks switch to the UI thread before showing a dialog.
 * On success the confirm dialog is given the id complaint_succeed, and onMessageDialogShown closes
 * the screen when that id comes back.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import network.RequestCallback;

public class ComplaintActivity extends MvpNothingActivity {

    private String fromJid;
    private String toJid;

    @BindView(R.id.etContent)
    EditText etContent;

    @Override
    public String getTitleText() {
        return getString(R.string.complaint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read once in onCreate and kept in fields, so sendComplaint can use them
        // later without going back to the intent.
        Bundle b = getIntent().getExtras();
        toJid = b.getString("cto");
        fromJid = b.getString("cfrom");
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @OnClick(R.id.btnSubmit)
    public void onViewClicked() {
        String content = etContent.getText().toString();
        // Length counts raw characters, spaces included: 9 characters show the hint dialog and
        // send nothing, while 10 go on to sendComplaint.
        if (content.length() < 10) {
            showMessageDialogWithRes(R.string.hint, R.string.complaint_content_hint);
            return;
        }
        sendComplaint();
    }

    private void sendComplaint() {
        String content = etContent.getText().toString();
        // toJid is passed before fromJid. The callbacks are wrapped in runOnUiThread because they
        // build dialogs.
        getService().submitReport(toJid, fromJid, 0, content, new RequestCallback() {
            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure dialog has no callback, so the screen stays open with the
                        // text still in place for another try.
                        showMessageDialogNoCallback(getString(R.string.hint), getString(R.string.complaint_failed) + error);
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The string id complaint_succeed doubles as the dialog id that
                        // onMessageDialogShown checks for.
                        showConfirmDialogWithRes(R.string.complaint_succeed,
                                R.string.hint, R.string.complaint_succeed);
                    }
                });
            }
        });
    }

    @Override
    public void onMessageDialogShown(int result) {
        super.onMessageDialogShown(result);
        // Only the success dialog ends the activity. Other dialogs, such as the too-short hint,
        // leave it open.
        if (result == R.string.complaint_succeed) {
            finish();
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complaint;
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
    }
}
