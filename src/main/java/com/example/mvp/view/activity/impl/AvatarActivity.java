/*
 * Opens a full-screen zoomable view of a stored avatar, found by the jid and server info passed
 * in, and closes on a tap. The two values travel in the extras. onSaveInstanceState writes them
 * back under the same keys, so a recreated screen loads the same image.
 */
package com.example.mvp.view.activity.impl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.example.bean.ServerInfo;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.ImageView.ZoomImageView;
import com.ljs.sxt.R;

import app.util.ImageUtils;
import app.core.util.avatar.AvatarLoader;

public class AvatarActivity extends MvpNothingActivity {
    @BindView(R.id.ziv)
    ZoomImageView ziv;
    private String jid;

    private ServerInfo serverInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On recreation the saved state replaces the intent extras; when there is neither,
        // super.onCreate must still run before finish, as Android requires it on every create.
        Bundle bundle = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        if (bundle == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Both values are read before super.onCreate so they are set by the time the bound zoom
        // view is filled below.
        jid = bundle.getString("jid");
        serverInfo = bundle.getParcelable("serverInfo");

        super.onCreate(savedInstanceState);

        String imageFileName = ImageUtils.getImageFileName(jid, serverInfo.getP5222());
        Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(imageFileName, false);
        ziv.setImageBitmap(bitmap);
        ziv.setOnZoomImageViewClickListener(new ZoomImageView.OnZoomImageViewClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("serverInfo", serverInfo);
        outState.putString("jid", jid);
    }
}
