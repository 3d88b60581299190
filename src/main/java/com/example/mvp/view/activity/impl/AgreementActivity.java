/*
 * Displays either the user agreement or the privacy policy in a WebView, loading the URL held in
 * the app config. The type extra from the launching intent selects both the page and the title, so
 * it has to be set before anything asks for the title. Both back paths simply finish the screen.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.example.app.AppConfigHolder;
import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.ljs.sxt.R;

import app.view.PlainView;
import app.mvp.presenter.NullModelPresenter;

public class AgreementActivity extends BaseMvpActivity<Object, PlainView, NullModelPresenter> implements MvpView {
    @BindView(R.id.wbAgreement)
    WebView wbAgreement;

    /**
     * 0 means user agreement, and it is also the value when the extra or the whole extras bundle
     * is missing; any other value means privacy policy.
     */
    private int agreementType;



    @Override
    protected NullModelPresenter createPresenter() {
        return new NullModelPresenter();
    }


    @Override
    public int getRightActionCount() {
        return 0;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }


    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }
    @Override
    public String getTitleText() {
        if (agreementType == 0) {
            return getString(R.string.user_agreement);
        }else {
            return getString(R.string.privacy_policy_agreement);
        }
    }
    @Override
    public void onBackNavigation() {
        super.onBackNavigation();
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the type is already set if the base class asks
        // getTitleText while it builds the title bar.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            agreementType = bundle.getInt("type", 0);
        }
        super.onCreate(savedInstanceState);
        if (agreementType == 0) {
            wbAgreement.loadUrl(AppConfigHolder.getInstance().getConfig().getUserAgreementUrl());
        }else {
            wbAgreement.loadUrl(AppConfigHolder.getInstance().getConfig().getPrivacyPolicyUrl());
        }
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        wbAgreement.setWebViewClient(new WebViewClient());
        WebSettings webSettings = wbAgreement.getSettings();
        webSettings.setJavaScriptEnabled(false);

    }
}
