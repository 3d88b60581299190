/*
 * Shows the request-permission layout and adds no behaviour of its own; onCreate only calls super.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;

import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

public class RequestPermissionActivity extends MvpNothingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_permission;
    }
}
