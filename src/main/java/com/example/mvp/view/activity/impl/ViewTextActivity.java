/*
 * Shows a chat text message full screen, with emoji expressions turned into spans, and closes when
 * the text is double-tapped. The text comes from saved state or, on first creation, from the
 * "content" intent extra. onSaveInstanceState writes it back so that recreation shows the same
 * text.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.example.mvp.base.MvpNothingActivity;
import com.example.view.DoubleTapHelper;
import com.ljs.sxt.R;
import com.selrelio.emoji.util.EmojiTransformationUtil;

public class ViewTextActivity extends MvpNothingActivity {

    @BindView(R.id.tvContent)
    TextView tvContent;

    private String content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_text_chat;
    }

    DoubleTapHelper.DoubleTapCallback backListener = new DoubleTapHelper.DoubleTapCallback() {

        @Override
        public void onDoubleTap2() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        setupContent(bundle);
        // Set here and removed in onDestroy before super, so each registration on tvContent is
        // paired with its removal.
        DoubleTapHelper.setDoubleTapListener(tvContent, backListener);
    }

    @Override
    protected void onDestroy() {
        DoubleTapHelper.clearDoubleTapListener(tvContent);
        super.onDestroy();
    }

    private void setupContent(Bundle bundle) {
        if (bundle != null) {
            // When the bundle is missing the key, the null default leaves content null.
            content = bundle.getString("content", null);
        }
        CharSequence charSequence = EmojiTransformationUtil.expressionHandler(this, content, true);
        tvContent.setText(charSequence, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty text is not saved, so after recreation the saved bundle has no "content" and
        // content becomes null.
        if (!TextUtils.isEmpty(content)) {
            outState.putString("content", content);
        }
    }
}
