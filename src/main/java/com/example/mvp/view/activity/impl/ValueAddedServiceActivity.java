/*
 * Shows the main server account's file and call value-added services, each either as not opened or
 * as its details with an expiry day. The lookup runs off the UI thread and the text is set back on
 * it.
 */
package com.example.mvp.view.activity.impl;

import android.widget.TextView;

import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.bean.Utils.VASUtil;
import com.example.bean.ValueAddedService;
import com.example.mvp.base.BaseMvpActivity;
import com.ljs.sxt.R;

import app.view.ReadOnlyView;
import app.mvp.presenter.ServerInfoPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 增值业务界面
 */

public class ValueAddedServiceActivity extends BaseMvpActivity<Object, ReadOnlyView, ServerInfoPresenter> {
    @Override
    public String getTitleText() {
        return getString(R.string.value_added_service);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_value_added_service;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    protected ServerInfoPresenter createPresenter() {
        return new ServerInfoPresenter();
    }

    /** The rows show the services stored for the main server's account (files C02, calls C03). */
    @Override
    protected void initData() {
        super.initData();
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                User user = UserUtil.getMainServerUser();
                // With no main server user both lookups are skipped, so both rows read as not
                // opened.
                String serverId = user == null ? null : user.getServerInfo().getServerId();
                final ValueAddedService file = serverId == null ? null : VASUtil.getVas(serverId, ValueAddedService.TYPE_FILE);
                final ValueAddedService voip = serverId == null ? null : VASUtil.getVas(serverId, ValueAddedService.TYPE_VOIP);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed during the lookup, in which case its views
                        // are left alone. The cast to FileVAS for the maximum length requires the
                        // TYPE_FILE lookup to return that subtype.
                        if (isFinishing()) {
                            return;
                        }
                        ((TextView) findViewById(R.id.tvFileService)).setText(file == null ? getString(R.string.vas_not_opened)
                                : getString(R.string.vas_file_value, ((ValueAddedService.FileVAS) file).getMaxLength(), day(file)));
                        ((TextView) findViewById(R.id.tvVoipService)).setText(voip == null ? getString(R.string.vas_not_opened)
                                : getString(R.string.vas_voip_value, day(voip)));
                    }
                });
            }
        });
    }

    /**
     * Formats the expiry as a day in the device's default time zone, reading getExpiryDate as
     * epoch milliseconds; for example, 86400000 gives 1970-01-02 in UTC. A new formatter is built
     * per call, so no SimpleDateFormat is shared across threads.
     */
    private static String day(ValueAddedService vas) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(vas.getExpiryDate()));
    }
}
