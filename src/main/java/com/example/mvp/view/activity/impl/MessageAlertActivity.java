/*
 * Shows the message alert settings, where rows open further settings screens. On Android 8.0 and
 * later, two rows open the system settings page of a notification channel taken from
 * NotificationHelper; below 8.0 onCreate hides those rows. A stored flag controls both an
 * explanatory dialog in initData and a marker beside the Voip row. Choosing not to be asked again
 * clears the flag, and onResume re-reads it each time the screen returns.
 */
package com.example.mvp.view.activity.impl;

import android.app.NotificationChannel;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.data.sp.AppPreferences;
import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.Releasable;
import com.example.mvp.base.MvpView;
import com.example.view.Dialog.MessageDialog;
import com.ljs.sxt.R;
import com.galrivex.mynotification.NotificationSettingsActivity;

import app.common.NotificationHelper;
import app.mvp.presenter.StatelessPresenter;

/**
 * 消息提醒设置
 */
public class MessageAlertActivity extends BaseMvpActivity<MvpView, Releasable, StatelessPresenter> implements MvpView {

    @BindView(R.id.rlNewMessageNotify)
    RelativeLayout rlNewMessageNotify;
    @BindView(R.id.tvVoipMessageFlag)
    TextView tvVoipMessageFlag;
    @BindView(R.id.rlVoipMessageNotify)
    RelativeLayout rlVoipMessageNotify;
    @BindView(R.id.rlSystemNewMessageNotify)
    RelativeLayout rlSystemNewMessageNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel rows are kept only on API 26 and later, where notification channels exist.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
            rlVoipMessageNotify.setVisibility(View.GONE);
            rlSystemNewMessageNotify.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the marker follows the stored flag after the user returns
        // from another screen.
        refreshVoipFlag();
    }

    @OnClick({R.id.tvUnableToReceiveMessages, R.id.rlNewMessageNotify, R.id.rlSystemNewMessageNotify
            , R.id.rlVoipMessageNotify, R.id.rlMessageRemind})
    public void onViewClicked(View view) {
        // The two channel rows map to channel types 0 and 1 in openChannelSettings; the other rows
        // start activities.
        switch (view.getId()) {
            case R.id.tvUnableToReceiveMessages:
                self();
                startActivity(new Intent(MessageAlertActivity.this, UnableReceiveMessagesInTimeActivity.class));
                break;
            case R.id.rlSystemNewMessageNotify:
                openChannelSettings(0);
                break;
            case R.id.rlVoipMessageNotify:
                openChannelSettings(1);
                break;
            case R.id.rlMessageRemind:
                self();
                startActivity(new Intent(MessageAlertActivity.this, RemindActivity.class));
                break;
            case R.id.rlNewMessageNotify:
                self();
                startActivity(new Intent(MessageAlertActivity.this, NewMessageNotifyActivity.class));
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The dialog appears on every initData while the stored flag is set; the negative button
        // clears the flag, and the positive one has no listener.
        if(AppPreferences.isVoipBannerHint()){
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(MessageAlertActivity.this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.voip_banner_hint);
            builder.setPositiveButton(R.string.i_know,null);
            builder.setNegativeButton(R.string.not_ask,(dialog,which)->onNotifyAgainClicked(dialog, which));
            builder.create().show();
        }
    }

    /**
     * Stores the flag as false and hides the marker at once, without waiting for the next resume.
     */
    private void onNotifyAgainClicked(DialogInterface dialog, int i){
        AppPreferences.setVoipBannerHint(false);
        refreshVoipFlag();
    }

    private void refreshVoipFlag(){
        boolean isShow = AppPreferences.isVoipBannerHint();
        tvVoipMessageFlag.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the channel for the given type and opens its settings page by id; below 8.0 it does
     * nothing, which matches the hidden rows.
     */
    private void openChannelSettings(int channelType){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationHelper helper = NotificationHelper.getInstance(MessageAlertActivity.this);
            NotificationChannel channel = helper.getChannel(channelType);
            String id = channel.getId();
            NotificationSettingsActivity.start(MessageAlertActivity.this, id);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.message_alert);
    }

    @Override
    protected StatelessPresenter createPresenter() {
        // Uses the shared instance from getInstance rather than creating a new presenter.
        return StatelessPresenter.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_alert;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }
}
