/*
 * Plays a chat video stored on the device full screen, with no title bar. The Chat arrives as the
 * "video_chat" parcelable in the launch or new intent, or from saved state after recreation.
 * loadChatFromBundle finishes the activity when the chat or its local path is missing, and
 * otherwise sets up the player with a file URI and a thumbnail. A PlayerActionLogger is registered
 * on JCVideoPlayer while the activity exists and logs each player action; a start error opens a
 * confirm dialog under code 0, and onMessageDialogShown finishes the activity for that code.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.example.bean.Chat;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import log.Logger2;

import java.io.File;

public class VideoPreviewActivity extends MvpNothingActivity {

    @BindView(R.id.vVideoView)
    JCVideoPlayerStandard vVideoView;

    /**
     * Chat being shown; written out in onSaveInstanceState so recreation can reload the same
     * video.
     */
    private Chat currentChat;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected boolean needsTitleBar() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so after recreation the chat saved in
        // onSaveInstanceState is used.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        loadChatFromBundle(bundle);
        // The listener is set statically on JCVideoPlayer, so it is cleared in onDestroy and the
        // player no longer refers to this activity once it is destroyed.
        JCVideoPlayer.setJcUserAction(new PlayerActionLogger());
    }

    @Override
    protected void onDestroy() {
        JCVideoPlayer.setJcUserAction(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the chat being shown; an intent without extras closes the
        // activity.
        loadChatFromBundle(intent.getExtras());
    }

    private void loadChatFromBundle(Bundle bundle) {
        if (bundle == null) {
            finish();
            return;
        }
        Chat oldValue = currentChat;
        currentChat = bundle.getParcelable("video_chat");
        // A chat with no local path cannot be played from a file, so the screen closes instead of
        // showing an empty player.
        if (currentChat == null || TextUtils.isEmpty(currentChat.getFileLocalPath())) {
            finish();
        } else {
            vVideoView.setUp(Uri.fromFile(new File(currentChat.getFileLocalPath())).toString(), 2, getString(R.string.video_play));
            if (!TextUtils.isEmpty(currentChat.getThumbnailPath())) {
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder = Glide.with(getApplicationContext())
                        .load(new File(currentChat.getThumbnailPath()));
                builder.placeholder(R.drawable.shape_video_unload);
                builder.into(vVideoView.thumbImageView);
                vVideoView.setFullscreenButtonVisibility(View.GONE);
            } else {
                // Without a thumbnail path the same placeholder drawable fills the thumbnail view.
                vVideoView.thumbImageView.setImageResource(R.drawable.shape_video_unload);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentChat != null) {
            outState.putParcelable("video_chat", currentChat);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases all players when the screen stops being visible, so playback does not go on in
        // the background.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onMessageDialogShown(int requestCode) {
        super.onMessageDialogShown(requestCode);
        // Code 0 is the dialog opened for a start error in PlayerActionLogger, so that path ends
        // by closing the screen.
        if (requestCode == 0) {
            finish();
        }
    }

    class PlayerActionLogger implements JCUserAction {

        @Override
        public void onEvent(int action, String url, int screen, Object... objects) {
            // Each case logs the action's name with the details from buildLogMessage; only the
            // start-error case also shows the error dialog, and an unknown action logs a fixed
            // word without details.
            switch (action) {
                case 0:
                    Logger2.debug("USER_EVENT", "ON_CLICK_START_ICON - \u70b9\u51fb\u5f00\u59cb " + buildLogMessage(url, screen, objects));
                    break;
                case 101:
                    Logger2.debug("USER_EVENT", "ON_CLICK_START_THUMB" + buildLogMessage(url, screen, objects));
                    break;
                case 102:
                    Logger2.debug("USER_EVENT", "ON_CLICK_BLANK" + buildLogMessage(url, screen, objects));
                    break;
                case 1:
                    showConfirmDialogWithRes(0, R.string.hint, R.string.video_error);
                    Logger2.debug("USER_EVENT", "ON_CLICK_START_ERROR - 点击开始异常 " + buildLogMessage(url, screen, objects));
                    break;
                case 2:
                    Logger2.debug("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE -- " + " " + buildLogMessage(url, screen, objects));
                    break;
                case 3:
                    Logger2.debug("USER_EVENT", "ON_CLICK_PAUSE" + buildLogMessage(url, screen, objects));
                    break;
                case 4:
                    Logger2.debug("USER_EVENT", "ON_CLICK_RESUME" + buildLogMessage(url, screen, objects));
                    break;
                case 5:
                    Logger2.debug("USER_EVENT", "ON_SEEK_POSITION" + buildLogMessage(url, screen, objects));
                    break;
                case 6:
                    Logger2.debug("USER_EVENT", "ON_AUTO_COMPLETE" + buildLogMessage(url, screen, objects));
                    break;
                case 7:
                    Logger2.debug("USER_EVENT", "ON_ENTER_FULLSCREEN" + buildLogMessage(url, screen, objects));
                    break;
                case 8:
                    Logger2.debug("USER_EVENT", "ON_QUIT_FULLSCREEN" + buildLogMessage(url, screen, objects));
                    break;
                case 9:
                    Logger2.debug("USER_EVENT", "ON_ENTER_TINYSCREEN" + buildLogMessage(url, screen, objects));
                    break;
                case 10:
                    Logger2.debug("USER_EVENT", "ON_QUIT_TINYSCREEN" + buildLogMessage(url, screen, objects));
                    break;
                case 11:
                    Logger2.debug("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + buildLogMessage(url, screen, objects));
                    break;
                case 12:
                    Logger2.debug("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + buildLogMessage(url, screen, objects));
                    break;
                default:
                    Logger2.debug("USER_EVENT", "unknow");
                    break;
            }
        }

        private String buildLogMessage(String url, int screen, Object... objects) {
            // The title is the first extra argument when there is one, else empty; url u, screen 2
            // and extras ("Clip") give " title is : Clip url is : u screen is : 2".
            return " title is : " + ((objects.length == 0) ? "" : objects[0])
                    + " url is : "
                    + url
                    + " screen is : "
                    + screen;
        }
    }
}
