/*
 * Settings screen with two switches for new-message sound and vibration. Their starting states are
 * read from MessageRemindManager, and each toggle is handed to the NotificationPresenter through
 * setSoundEnabled or setVibrationEnabled. The title bar shows a back button, and back navigation
 * finishes the activity.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;

import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.ljs.sxt.R;

import app.common.MessageRemindManager;
import app.mvp.presenter.NotificationPresenter;
import app.view.UserConfirmView;

public class NewMessageNotifyActivity extends BaseMvpActivity<Object, UserConfirmView, NotificationPresenter> implements MvpView {

    @BindView(R.id.soundSwitch)
    Switch soundSwitch;
    @BindView(R.id.vibrationSwitch)
    Switch vibrationSwitch;

    /**
     * One listener serves both switches and dispatches by view id; a change on any other button is
     * ignored.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.soundSwitch) {
                setSoundEnabled(isChecked);
            } else if (buttonView.getId() == R.id.vibrationSwitch) {
                setVibrationEnabled(isChecked);
            }
        }
    };

    /** The title bar (layout_title) carries the title and the back button. */
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_message_notify;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_new_message_notify);
    }

    @Override
    public int getTitleBarStyle() {
        // Style 1 is passed to the base activity, which decides how the title bar looks.
        return 1;
    }

    public void setSoundEnabled(boolean isSoundEnabled) {
        presenter.setNotifyEnabled(isSoundEnabled);
    }

    public void setVibrationEnabled(boolean isVibrationEnabled) {
        presenter.setSoundEnabled(isVibrationEnabled);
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
    protected NotificationPresenter createPresenter() {
        return new NotificationPresenter();
    }

    @Override
    public void onBackNavigation() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The checked states are set before the listener is attached, so loading the stored values
        // does not send them back through the presenter.
        soundSwitch.setChecked(MessageRemindManager.getInstance().isSoundEnabled());
        vibrationSwitch.setChecked(MessageRemindManager.getInstance().isVibrationEnabled());
        soundSwitch.setOnCheckedChangeListener(switchListener);
        vibrationSwitch.setOnCheckedChangeListener(switchListener);
    }

}
