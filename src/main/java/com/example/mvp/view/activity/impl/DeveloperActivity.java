/*
 * Shows four switches and a two-button radio group, each mirroring a flag in the AppSettings
 * singleton. initSettings first copies the stored flags into the widgets, and only after that are
 * the listeners attached, so loading neither writes back nor marks anything changed. Each later
 * toggle writes its flag at once and shows or hides the dependent row. settingsChanged is raised
 * only by the mServerConnectControl switch and the radio group, and when the service is unbound
 * the presenter's applySettings runs if it is set.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.BindView;

import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.ljs.sxt.R;

import app.mvp.presenter.ChatInfoPresenter2;
import app.view.BlankView;
import app.prefs.AppSettings;

public class DeveloperActivity extends BaseMvpActivity<Object,BlankView,ChatInfoPresenter2> implements MvpView
{
    /**
     * Set by the banner switch or the radio group and read in onUnbindService to decide whether
     * applySettings runs.
     */
    private boolean settingsChanged;

    @Override
    public String getTitleText()
    {
        return "开发者选项";
    }

    @Override
    public boolean shouldBindService()
    {
        return true;
    }

    @Override
    protected void onUnbindService()
    {
        super.onUnbindService();
        // Toggling only mtuControl, mtuForce or switchRoomOffLineMessage leaves this false, so
        // those flags are stored but applySettings is not called.
        if (settingsChanged)
        {
            getPresenter().applySettings();
        }
    }

    @Override
    protected ChatInfoPresenter2 createPresenter()
    {
        return new ChatInfoPresenter2();
    }

    @BindView(R.id.mtuControl) Switch mtuControl;
    @BindView(R.id.mtuForce) Switch mtuForce;
    @BindView(R.id.switchRoomOffLineMessage) Switch switchRoomOffLineMessage;
    @BindView(R.id.mServerConnectControl) Switch mServerConnectControl;
    @BindView(R.id.rlMtuForce) RelativeLayout rlMtuForce;
    @BindView(R.id.rlServerConnectControl) RelativeLayout rlServerConnectControl;
    @BindView(R.id.rgServerConnection) RadioGroup rgServerConnection;
    @BindView(R.id.rbMain) RadioButton rbMain;
    @BindView(R.id.rbBackup) RadioButton rbBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the listeners below are attached; otherwise each setChecked in
        // initSettings would fire them, rewrite the same values and set settingsChanged.
        initSettings();

        mtuControl.setOnCheckedChangeListener(checkedChangeListener);
        mtuForce.setOnCheckedChangeListener(checkedChangeListener);
        switchRoomOffLineMessage.setOnCheckedChangeListener(checkedChangeListener);
        mServerConnectControl.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    private void initSettings() {
        // mtuControl reflects isNotifyEnabled, and the rlMtuForce row starts hidden when it is
        // off, matching what the listener does on later toggles.
        mtuControl.setChecked(AppSettings.getInstance().isNotifyEnabled());
        if(!mtuControl.isChecked()) {
            rlMtuForce.setVisibility(View.GONE);
        }
        mtuForce.setChecked(AppSettings.getInstance().isVibrateEnabled());
        switchRoomOffLineMessage.setChecked(AppSettings.getInstance().isSoundEnabled());
        mServerConnectControl.setChecked(AppSettings.getInstance().isBannerEnabled());
        if(!mServerConnectControl.isChecked()) {
            rlServerConnectControl.setVisibility(View.GONE);
        }

        // One radio button is checked: rbMain when auto-download is enabled, rbBackup otherwise.
        // The group listener is attached afterwards, so this initial check is not recorded as a
        // change.
        if (AppSettings.getInstance().isAutoDownloadEnabled()) {
            rbMain.setChecked(true);
        } else {
            rbBackup.setChecked(true);
        }
        rgServerConnection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any selection other than rbMain, so rbBackup, stores false.
                AppSettings.getInstance().setAutoDownloadEnabled(checkedId == R.id.rbMain);
                settingsChanged = true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_developer;
    }

    /**
     * Shared by the four switches and dispatched by view id; each case writes one AppSettings
     * flag, and the two parent switches also toggle their dependent rows. As a field initializer
     * it is set during construction, before onCreate attaches it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.mtuControl:
                    AppSettings.getInstance().setNotifyEnabled(isChecked);
                    if(!isChecked) {
                        rlMtuForce.setVisibility(View.GONE);
                    }else {
                        rlMtuForce.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.mtuForce:
                    AppSettings.getInstance().setVibrateEnabled(isChecked);
                    break;
                case R.id.mServerConnectControl:
                    AppSettings.getInstance().setBannerEnabled(isChecked);
                    settingsChanged = true;
                    if(!isChecked) {
                        rlServerConnectControl.setVisibility(View.GONE);
                    }else {
                        rlServerConnectControl.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.switchRoomOffLineMessage:
                    AppSettings.getInstance().setSoundEnabled(isChecked);
                    break;
            }
        }
    };
}
