/*
 * Shows a web page in an embedded WebView under a title bar, taking the address from saved state
 * or from the launching intent's "url" extra. onCreate reads the address, configures the WebView
 * and loads it; the page clients then drive the progress bar and title text. A link whose address
 * does not start with "http" is held in pendingExternalUrl while a confirm dialog with request
 * code 1 is shown, and onDialogResult later opens it in another app or drops it. Back presses walk
 * the page history before leaving the screen.
 */
package com.example.mvp.view.activity.impl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.example.mvp.base.MvpNothingActivity;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.ljs.sxt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity extends MvpNothingActivity {

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.bottomsheet)
    BottomSheetLayout bottomsheet;

    private String url;
    /**
     * Set only by shouldOverrideUrlLoading and read once the dialog with request code 1 answers;
     * null when no external link is waiting.
     */
    private String pendingExternalUrl = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public int getRightIconRes() {
        return R.drawable.title_btn_more_black;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public int getRightActionCount() {
        return 1;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(-1);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100, which goes straight to the bar;
                // visibility is handled separately by the page start and finish callbacks.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the title bar's centre text each time a page reports
                // one.
                getTitleCenterText().setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showToast("加载失败");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The check is a plain prefix match, so both http and https pages load in place,
                // while for example "tel:123" is stored and routed to the dialog; returning true
                // keeps the WebView from trying to load it.
                if (!url.startsWith("http")) {
                    pendingExternalUrl = url;
                    showOpenExternalAppDialog();
                    return true;
                }
                return false;
            }

            // Pages with an invalid certificate are not loaded
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                // Cancelling makes the WebView drop the load.
                handler.cancel();
            }
        });
    }

    private void showOpenExternalAppDialog() {
        // Request code 1 here must match the case handled in onDialogResult.
        showChoiceDialogFull(1, null, getString(R.string.cancel), getString(R.string.ok), getString(R.string.open_other_app_hint, getString(R.string.app_name)), false);
    }

    @Override
    public void onConfirm() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing false inflates the sheet content with the bottom sheet's layout parameters
        // without attaching it, so showWithSheetView can attach it.
        View view = inflater.inflate(R.layout.child_web_more, bottomsheet, false);

        GridView gvActions = view.findViewById(R.id.gvActions);

        bottomsheet.showWithSheetView(view);
    }


    @Override
    public void onBackPressed() {
        // Steps back through the WebView history first, so the screen closes only once the first
        // page is reached.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over intent extras, so a recreated screen reloads the address stored by
        // onSaveInstanceState.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }

        if (bundle != null) {
            url = bundle.getString("url", null);
        }

        setupWebView();

        if (!TextUtils.isEmpty(url)) {
            String regularExpression = "[hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://";
            Pattern pattern = Pattern.compile(regularExpression);
            Matcher matcher = pattern.matcher(url);
            if (!matcher.find() || matcher.start() != 0) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the address after onCreate has added any scheme, so a restored screen loads it
        // unchanged.
        outState.putString("url", url);
    }

    @Override
    public void onDialogResult(int requestCode, boolean positive) {
        super.onDialogResult(requestCode, positive);

        switch (requestCode) {
            case 1:
                if (positive) {
                    try {
                        // Uri.parse takes the held address as is, and any failure to start an
                        // activity for it, such as no app handling the scheme, is caught below and
                        // shown as a message.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingExternalUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessageDialogWithRes(R.string.hint, R.string.open_other_app_failed);
                    }
                } else {
                    // Declining drops the held link so a later confirm cannot open it.
                    pendingExternalUrl = null;
                }
                break;
        }
    }
}
