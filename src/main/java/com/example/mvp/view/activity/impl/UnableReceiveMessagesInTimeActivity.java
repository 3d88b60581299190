/*
 * Screen with two phone-vendor rows, each of which opens PushSetupActivity and tells it which row
 * was tapped through a viewType extra that holds a string resource id.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

/**
 * 无法及时接受消息 手机厂商选择界面
 */
public class UnableReceiveMessagesInTimeActivity extends MvpNothingActivity {


    @Override
    public String getTitleText() {
        return getString(R.string.unable_to_receive_messages);
    }

    /** The title bar (layout_title) carries the title and the back button. */
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unable_receive_messages_in_time;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both rows share this handler; the switch picks the extra by view id, and an id matching
     * neither case starts PushSetupActivity without a viewType extra.
     */
    @OnClick({R.id.rlMi, R.id.rlHw})
    public void onViewClicked(View view) {
        Intent intent = new Intent(this, PushSetupActivity.class);
        switch (view.getId()) {
            case R.id.rlMi:
                intent.putExtra("viewType", R.string.phone_of_mi);
                break;
            case R.id.rlHw:
                intent.putExtra("viewType", R.string.phone_of_huawei);
                break;
        }
        startActivity(intent);
    }
}
