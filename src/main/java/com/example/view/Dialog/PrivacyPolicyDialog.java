/*
 * Privacy-policy consent dialog built on BaseDialog: it shows a digest text in which the
 * service-agreement and privacy-agreement phrases are coloured and clickable, plus disagree and
 * agree buttons. Every click is reported to an optional PolicyListener set through setCallback.
 */
package com.example.view.Dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.base.SyimBaseActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.ljs.sxt.R;

import app.util.HighlightBuilder;

public class PrivacyPolicyDialog extends BaseDialog {
    @BindView(R.id.tvPrivacyPolicyDigest)
    TextView tvPrivacyPolicyDigest;
    @BindView(R.id.btnDisagree)
    Button btnDisagree;
    @BindView(R.id.btnAgree)
    Button btnAgree;
    /**
     * Optional; every use is null-checked.
     */
    private PolicyListener callback;

    public PrivacyPolicyDialog(SyimBaseActivity activity) {
        super(activity);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @OnClick({R.id.btnDisagree, R.id.btnAgree})
    public void onViewClicked(View view) {
        // Dismissal is requested before reporting; the callback still fires because
        // BaseDialog.onDismiss clears only its own fields, not this one.
        dismiss();
        switch (view.getId()) {
            case R.id.btnDisagree:
                if( callback != null )
                    callback.onDisagree();
                break;
            case R.id.btnAgree:
                if( callback != null )
                    callback.onAgree();
                break;

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.page_bg)
                .autoDarkModeEnable(true)
                .init();
        setCancelOnTouchOutside(true);

        String digest = getString(R.string.privacy_policy_digest);
        // Both spans override updateDrawState without calling super, so the only styling they
        // apply is removing the underline, and the colour comes from the highlight builder.
        ClickableSpan serviceAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if( callback != null )
                    callback.onServiceAgreementClick();
            }
            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(false);
            }
        };
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if( callback != null )
                    callback.onPrivacyAgreementClick();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(false);
            }
        };
        // Uses the activity given to the constructor, which is still set here because BaseDialog
        // clears it only on dismiss.
        HighlightBuilder highlightBuilder = HighlightBuilder.create(activity);
        highlightBuilder.setText(digest);
        // Each agreement string is passed with the theme colour and its span, then the built text
        // is applied to the digest TextView.
        highlightBuilder.highlightFirst(getString(R.string.service_agreement), 0, R.color.blue_theme, serviceAgreement);
        highlightBuilder.highlightFirst(getString(R.string.privacy_agreement), 0, R.color.blue_theme, privacyAgreement);
        highlightBuilder.applyToView(tvPrivacyPolicyDigest);
    }

    public interface PolicyListener {
        void onServiceAgreementClick();

        void onPrivacyAgreementClick();

        void onDisagree();

        void onAgree();
    }

    public PrivacyPolicyDialog setCallback(PolicyListener callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_privacy_policy;
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }
}
