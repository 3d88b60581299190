/*
 * Launch screen that starts the core background service, shows a three-second countdown and then
 * routes the user. Routing goes to GuideActivity on first launch or before agreement; otherwise a
 * worker thread reads users from the database and posts message 4 with arg1 0, 1 or 2 to the
 * activity's handler. handleMessage then opens remote login, the main screen or the login/register
 * choice and finishes. The countdown ticks and that message both go through the handler that
 * needsHandler requests.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.AppConfigHolder;
import com.example.base.SyimBaseActivity;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.service.CoreServiceHelper;
import com.example.syim.service.ServiceRef;
import com.gyf.immersionbar.ImmersionBar;
import com.ljs.sxt.R;

import app.common.Feature;
import app.common.FeatureChecker;
import app.common.MessageRemindManager;
import log.CrashLogger;
import log.Logger2;
import app.util.VersionManager;

import java.util.ArrayList;

public class DispenseActivity extends SyimBaseActivity {
    private final static String TAG4 = DispenseActivity.class.getSimpleName();
    @BindView(R.id.dispenseRoot) View dispenseRoot;
    @BindView(R.id.btnCountDown) Button btnCountDown;
    @BindView(R.id.ivLogo) ImageView ivLogo;
    /**
     * Tapping skips the rest of the countdown: pending ticks are removed before routing so the
     * runnable cannot route a second time.
     */
    @OnClick(R.id.btnCountDown) public void onClick() {
        countDown = 0;
        getHandler().removeCallbacks(countDownRunnable);
        routeByLoginState();
    }

    /**
     * Ticks once per second. From countDown 3 the ticks show 2, then 1, and the third tick reaches
     * 0 and routes instead of reposting, about three seconds after onCreate.
     */
    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            countDown--;
            if (countDown == 0) {
                routeByLoginState();
            } else {
                btnCountDown.setText(countDown + "");
                getHandler().postDelayed(this, 1000);
            }

        }
    };
    private int countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent data = getIntent();
        // A launch via ACTION_VIEW only has its URI logged; routing is the same as for a normal
        // launch.
        if (data != null && TextUtils.equals(Intent.ACTION_VIEW, data.getAction())) {
            Uri uri = data.getData();
            if (uri != null) {
                Logger2.error(TAG4,"外部链接打开，参数为："+uri);
            }
        }
        super.onCreate(savedInstanceState);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        // The logo shows only when the configured app key equals "pro_bs".
        if (!TextUtils.equals(AppConfigHolder.getInstance().getConfig().getAppKey(),"pro_bs")){
            ivLogo.setVisibility(View.GONE);
        }else {
            ivLogo.setVisibility(View.VISIBLE);
        }

        // A failure to start the service is logged and reported but does not stop the countdown or
        // routing.
        try {
            CoreServiceHelper.startService(getApplicationContext(),
                    ServiceRef.getServiceClass(), "dispense activity");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG4, "启动 SmackService 服务错误，from: DispenseActivity");
            CrashLogger.logExceptionWithMessage(e, "启动 SmackService 服务错误，from: DispenseActivity");
        }

        // countDown and the button text start in step at 3; the first tick, one second later,
        // brings both to 2. The button starts disabled.
        countDown = 3;
        showRemindIfNeeded();
        btnCountDown.setText("3");
        btnCountDown.setEnabled(false);
        getHandler().postDelayed(countDownRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        countDownRunnable = null;
        super.onDestroy();
    }

    private void showRemindIfNeeded() {
        FeatureChecker featureChecker = FeatureChecker.getInstance();
        if (featureChecker.supports(Feature.FeatureType.REMIND_MESSAGE)) {
            // The manager instance is requested only when REMIND_MESSAGE is supported; the
            // returned object is not kept.
            MessageRemindManager.getInstance();
        }
    }

    @Override
    public int getStatusBarColor() {
        int color = AppConfigHolder.getInstance().getConfig().getStatusBarColor();
        return color;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dispense;
    }

    @Override
    public boolean isLockEnabled() {
        return false;
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 carries the decision from routeByLoginState: 0 when error-state users exist, 1
            // when normal users are stored, 2 when there are none.
            case 4://数据已加载完毕
                int localJudge = msg.arg1;

                if (localJudge == 0) {
                    //本地数据无效步骤
                    Intent intent = new Intent(DispenseActivity.this, RemoteLoginActivity.class);
                    intent.putExtra("fromType", 0);
                    startActivity(intent);
                } else if (localJudge == 1) {
                    //有数据跳转页面
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("selectionPage", 0);
                    startActivity(intent);
                } else {
                    //本地无数据步骤
                    Intent intent = new Intent(this, ChooseWayToLoginRegisterActivity.class);
                    // Extras of the launching intent are forwarded to the login/register choice
                    // screen, with intentionType 3 added on top.
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        intent.putExtras(getIntent().getExtras());
                    }
                    intent.putExtra("intentionType", 3);
                    startActivity(intent);
                }
                // Each of the three routes finishes this screen, so Back does not return to it.
                finish();
                break;
            default:
                // Other message codes return false to mark them unhandled.
                return false;
        }
        return true;
    }

    /**
     * 处理路由
     */
    private void routeByLoginState() {
        VersionManager versionManager = VersionManager.getInstance(DispenseActivity.this);
        // 首次安装应用，进入引导界面
        if (versionManager.isFirstLaunch() || !versionManager.isAgreed()) {
            Intent intent = new Intent(DispenseActivity.this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The database reads run on a separate thread; the result comes back as a handler
            // message, so the activity starts happen in handleMessage.
            new Thread() {
                @Override
                public void run() {
                    ArrayList<User> errUsers = UserUtil.getErrorStateUsers();
                    // 远程登录
                    if (null != errUsers && !errUsers.isEmpty()) {
                        Message message = getHandler().obtainMessage();
                        message.what = 4;
                        message.arg1 = 0;
                        message.sendToTarget();
                    } else {
                        // 从数据库确定是否含有用户信息
                        ArrayList<User> list = UserUtil.getNormalUserInfoFromDB();
                        Message message = getHandler().obtainMessage();
                        message.what = 4;
                        // 数据库中包含有用户信息则跳转到主界面，否则跳转到登录注册选择界面
                        if (null != list && !list.isEmpty()) {
                            message.arg1 = 1;
                        } else {
                            message.arg1 = 2;
                        }
                        message.sendToTarget();
                    }
                }
            }.start();
        }
    }
}
