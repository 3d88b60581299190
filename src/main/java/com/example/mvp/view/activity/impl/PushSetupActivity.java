/*
 * Shows the push setup guide for one phone maker, chosen by the viewType extra, which holds a
 * string resource id such as R.string.phone_of_mi. onCreate reads viewType before super.onCreate.
 * setupPageByType then picks the bundled HTML page and makes btnSetup visible only when the
 * device's ROM matches that maker. loadHtmlPage shows the page from the app's assets. btnSetup
 * tries to open the system auto-start settings and shows a dialog when it cannot.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import app.util.AutoStartSettings;
import app.util.RomChecker;

public class PushSetupActivity extends MvpNothingActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.btnSetup)
    Button btnSetup;

    private int viewType;
    private String htmlPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_setup;
    }

    @Override
    public String getTitleText() {
        // viewType is a string resource id, so it also serves as the title; 0, meaning the extra
        // was absent, gives no title.
        return  viewType == 0 ? null : getString(viewType);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        // 0 when the extra is absent; 0 matches no case below and leaves the page empty.
        viewType = args.getInt("viewType", 0);

        super.onCreate(savedInstanceState);
        setupPageByType();
    }

    /** The phone maker, read back in onCreate when Android recreates the page. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("viewType", viewType);
    }

    /**
     * 根据不同的手机进行不同的设置
     */
    private void setupPageByType() {
        // For example, viewType phone_of_mi on a phone that is not Xiaomi still loads xiaomi.html
        // but does not make the button visible.
        switch (viewType) {
            case R.string.phone_of_mi:      //小米
                if (RomChecker.isXiaomi()) {
                    btnSetup.setVisibility(View.VISIBLE);
                }
                htmlPage = "xiaomi.html";
                break;

            case R.string.phone_of_huawei:  //华为
                if (RomChecker.isHuawei()) {
                    btnSetup.setVisibility(View.VISIBLE);
                }
                htmlPage = "huawei.html";
                break;

            default:
                break;
        }

        loadHtmlPage();
    }

    /**
     * 加载web页面
     */
    private void loadHtmlPage() {
        // No page was chosen for an unknown viewType, so nothing is loaded.
        if (TextUtils.isEmpty(htmlPage)) {
            return;
        }

        // The page loads from the APK's assets folder. The plain WebViewClient keeps link
        // navigation inside this WebView, and JavaScript stays off.
        webView.loadUrl("file:///android_asset/" + htmlPage);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(false);
    }

    @OnClick(R.id.btnSetup)
    public void onViewClicked() {
        boolean setupSuccess = AutoStartSettings.openAutoStartSettings(PushSetupActivity.this);
        // false means no auto-start settings screen could be opened on this device.
        if (!setupSuccess) {
            showMessageDialogWithRes(R.string.hint, R.string.nonsupport_the_phone_jump);
        }
    }
}
