/*
 * Binds the call screen's views inside a VavActivity, routes their taps through one shared click
 * listener and switches panels and icons to match the call's phase and kind: a group room, a
 * one-to-one video call or a one-to-one voice call. The activity must construct the holder, hand
 * it a VAVManager through setVavManager and call initViews before any show method runs or any tap
 * arrives, because both read mVavManager and the looked-up view fields. Each of showCallingViews,
 * showCalledViews and showSessionViews dismisses the loading dialog and sets visibility from
 * mVavManager.getCallInfo(). Taps become VAVManager calls, and icons are then redrawn from the
 * manager's reported state; release drops the activity, manager and listener references.
 */
package com.galrivex.vavbase.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivex.vavbase.Logger;
import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.adapter.MultiCalledMemberAdapter;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.utils.DisplayUtil;
import com.galrivex.vavbase.view.AutoLayout;
import com.galrivex.vavbase.view.GridDecoration;
import com.galrivex.vavbase.view.NiceImageView;

public class DefaultUiHolder {

    //UI布局文件资源ID
    private final int layoutId = R.layout.vav_activity_rtc_call;

    /**
     * Owning activity, used for view lookup, strings, timers, toasts and finish(); release sets it
     * to null, so any later call that reaches act throws NullPointerException.
     */
    private VavActivity act;
    /**
     * Source of call state and CallInfo; it is not set in the constructor, so it stays null until
     * setVavManager is called.
     */
    private VAVManager mVavManager;

    /**
     * Kept between showHint calls so a new hint reuses the existing toast instead of creating
     * another one.
     */
    private Toast mToast;
    /**
     * At most one dialog is referenced here; every show method and release dismiss it and clear
     * the field, while answer() replaces it with a new one.
     */
    LoadingDialog mLoadingDialog;

    /**
     * True while the one-to-one video session controls are hidden; it is flipped by taps on the
     * video area and read by onSwitchToVoiceType and isFullScreen().
     */
    private boolean isFullScreen;

    //全局控件
    View vStatusBar;
    /**
     * These view fields are filled by initViews and stay null before it runs.
     */
    LinearLayout
            llMultiCallingLeft, llMultiCallingRight,
            llSession, llSessionLeft, llSessionRight,
            llCalled,
            llMultiCalling,
            llMultiCaller,
            llMultiCalled;

    RelativeLayout
            rlMultiCalledTitle,
            rlContent,
            rlVideo;

    AppCompatImageView
            acivSessionLeft, acivSessionRight,
            acivCalledHangUp, acivCalledAnswer,
            acivMultiCallingLeft, acivMultiCallingSpeaker,
            acivSessionMultiCallingRight,
            acivMultiCalledHide;

    AutoLayout fragment_conference_autoBreak, fragment_conference_myself;
    RecyclerView recyclerView;
    AppCompatImageView fragment_conference_iv_hangUp;

    TextView tvHangup, tvTime, tvHint,
            tvCalledHangup, tvCalledAnswer,
            tvSessionLeft, tvSessionRight,
            tvMultiCallerName, tvMultiCallerHint,
            tvMultiCallingLeft, tvMultiCallingSpeaker, tvMultiCallingRight,
            tvMultiCalledTime,
            tvVideoName, tvVideoHint;
    NiceImageView
            rivVideoAvatar,
            rivMultiCallerAvatar;

    /**
     * Only stores the activity; no views are looked up until initViews.
     */
    DefaultUiHolder(VavActivity act) {
        this.act = act;
    }

    /**
     * 消耗长按事件，不做处理
     */
    private View.OnLongClickListener mNothingLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as consumed, so the framework takes no further
            // long-click action on the view.
            return true;
        }
    };

    /**
     * 点击事件监听
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the id of the tapped view; each branch matches one control that
            // initViews registered with this listener.
            if (v.getId() == R.id.fragment_conference_iv_hangUp) {//挂断按钮
                // 状态 3：通话中，4：呼叫中，5：被呼叫
                if (mVavManager.getState() == 3) {
                    mVavManager.quitVoiceCall();
                } else if (mVavManager.getState() == 4) {
                    mVavManager.cancelCall();
                } else if (mVavManager.getState() == 5) {
                    mVavManager.rejectCall();
                } else {
                    // For any state other than 3, 4 or 5 the manager is not called at all and the
                    // activity is simply finished.
                    act.finish();
                }
            } else if (v.getId() == R.id.acivSessionLeft) {//静音或关闭摄像头
                // The left session button has two roles: in a video call it toggles the local
                // camera, otherwise the microphone, and its icon is redrawn by the matching show
                // method.
                if (mVavManager.getCallInfo().isVideoType()) {
                    changeVideoStatus(acivSessionLeft);
                } else {
                    changeVoiceStatus(acivSessionLeft);
                }
            } else if (v.getId() == R.id.acivSessionRight) {//免提或摄像头翻转
                if (mVavManager.getCallInfo().isVideoType()) {//摄像头翻转
                    // Requests the opposite of the current camera facing, then calls the
                    // activity's startHideTimer after the tap.
                    mVavManager.switchCamera(!mVavManager.isFrontCamera());
                    act.startHideTimer();
                } else {
                    changeSpeakerStatus(acivSessionRight);
                }
            } else if (v.getId() == R.id.acivCalledHangUp) {//拒绝接听
                mVavManager.rejectCall();
            } else if (v.getId() == R.id.acivCalledAnswer) {//接听
                answer();
            } else if (v.getId() == R.id.acivMultiCallingLeft) {
                changeVoiceStatus(acivMultiCallingLeft);
            } else if (v.getId() == R.id.acivSessionMultiCallingRight) {
                changeVideoStatus(acivSessionMultiCallingRight);
            } else if (v.getId() == R.id.acivMultiCallingSpeaker) {
                changeSpeakerStatus(acivMultiCallingSpeaker);
            } else if (v.getId() == R.id.acivMultiCalledHide) {
                // The hide button only delegates to the activity's overlay-permission check.
                act.checkAlertWindowPermission();
            } else if (v.getId() == R.id.fragment_conference_autoBreak || v.getId() == R.id.rlContent) {
                // This branch guards against missing call info; the other branches call
                // getCallInfo() without a null check.
                if (mVavManager.getCallInfo() == null) return;
                // Only a one-to-one video call in state 3 toggles full screen; passing
                // !isFullScreen flips it, so with isFullScreen false the controls get hidden.
                if (!mVavManager.getCallInfo().isRoom() && mVavManager.getCallInfo().isVideoType() && mVavManager.getState() == 3) {
                    hideVideoTypeViews(!isFullScreen);
                }
            } else if (v.getId() == R.id.fragment_conference_myself) {
                if (!mVavManager.getCallInfo().isRoom() && mVavManager.getCallInfo().isVideoType() && mVavManager.getState() == 3) {
                    // Tapping the own-video view swaps the video windows under the same conditions
                    // as the full-screen toggle.
                    mVavManager.switchVideoWindow();
                }
            }
        }
    };

    /**
     * 点击接听
     */
    private void answer() {
        // Any dialog from an earlier step is dismissed first, so it is not left on screen when the
        // field is overwritten.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog(act);
        mLoadingDialog.show(act.getString(R.string.vav_connect_to_server));
        // The dialog shown above stays up after agreeCall until a later show method dismisses it.
        mVavManager.agreeCall();
    }

    /**
     * 切换视频会话的全屏状态
     */
    private void hideVideoTypeViews(boolean isFullScreen) {
        // The flag is updated first; the views, the activity's full-screen mode, the AutoLayout
        // notice and the hide timer then follow it.
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            hideVideoSessionViews();
        } else {
            // Leaving full screen rebuilds the whole session layout from the call info rather than
            // only undoing the three hides.
            showSessionViews();
        }
        act.switchFullScreen(isFullScreen);
        fragment_conference_autoBreak.setViewChanged();
        if (isFullScreen) {
            // The hide timer is removed while full screen and started again once the controls are
            // visible.
            act.removeHideTimer();
        } else {
            act.startHideTimer();
        }
    }

    /**
     * 隐藏会话中视图
     */
    private void hideVideoSessionViews() {
        // Only these three views are hidden; every other view keeps its current visibility.
        llSession.setVisibility(View.GONE);
        acivMultiCalledHide.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
    }

    /**
     * 切换免提状态和看图标
     */
    private void changeSpeakerStatus(AppCompatImageView mAcivVoice) {
        // Reads the current speaker state, asks for the inverse, then redraws the icon from what
        // the manager reports afterwards rather than from the requested value.
        mVavManager.enableSpeaker(!mVavManager.isEnableSpeaker());
        showSpeakerStatus(mAcivVoice);
    }

    /**
     * 切换是否关闭摄像头和看图标
     */
    private void changeVideoStatus(AppCompatImageView mAcivVideo) {
        // Same read-invert-redraw pattern as the speaker toggle, applied to the local camera.
        mVavManager.muteLocalVideo(!mVavManager.isMuteLocalVideo());
        showVideoStatus(mAcivVideo);
    }

    /**
     * 切换是否静音和看图标
     */
    private void changeVoiceStatus(AppCompatImageView mAcivVoice) {
        // Same read-invert-redraw pattern, applied to the local microphone.
        mVavManager.muteLocalAudio(!mVavManager.isMuteLocalAudio());
        showVoiceStatus(mAcivVoice);
    }

    /**
     * Replaces all four margins with a bottom-only margin, for example height 126 gives (0, 0, 0,
     * 126); the cast requires RelativeLayout params, or ClassCastException is thrown.
     */
    private void setNavHeightBottom(View view, int height) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 显示免提状态
     */
    private void showSpeakerStatus(AppCompatImageView mAcivVoice) {
        // The icon is chosen from the manager's current state, so calling this again without a
        // toggle just re-syncs the icon.
        if (mVavManager.isEnableSpeaker()) {
            mAcivVoice.setImageResource(R.drawable.vav_icon_mianti_dianji);
        } else {
            mAcivVoice.setImageResource(R.drawable.vav_icon_mianti);
        }
    }

    /**
     * 显示摄像头是否关闭状态
     */
    private void showVideoStatus(AppCompatImageView mAcivVideo) {
        if (mVavManager.isMuteLocalVideo()) {
            mAcivVideo.setImageResource(R.drawable.vav_icon_shexiangtou_guanbi);
        } else {
            mAcivVideo.setImageResource(R.drawable.vav_icon_shexiangtou_kaiqi);
        }
    }

    /**
     * 显示是否静音状态
     */
    private void showVoiceStatus(AppCompatImageView mAcivVoice) {
        if (mVavManager.isMuteLocalAudio()) {
            mAcivVoice.setImageResource(R.drawable.vav_icon_jingyin_dianji);
        } else {
            mAcivVoice.setImageResource(R.drawable.vav_icon_jingyin);
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Null until initViews has run.
     */
    public View getStatusBarView() {
        return vStatusBar;
    }

    /**
     * Public entry that unconditionally enters full screen, skipping the call-type and state
     * checks of the tap path.
     */
    public void hideVideoTypeViews() {
        hideVideoTypeViews(true);
    }

    /**
     * Must run after the activity's layout is set and before any show method; it fills every view
     * field and registers the shared listeners.
     */
    public void initViews() {
        //全局控件
        vStatusBar = act.findViewById(R.id.vStatusBar);
        rlContent = act.findViewById(R.id.rlContent);
        rlContent.setOnClickListener(mClickListener);
        fragment_conference_autoBreak = act.findViewById(R.id.fragment_conference_autoBreak);
        // Long presses on this view are swallowed by the no-op listener, while plain taps go to
        // the shared click listener.
        fragment_conference_autoBreak.setOnLongClickListener(mNothingLongClickListener);
        fragment_conference_autoBreak.setOnClickListener(mClickListener);
        fragment_conference_myself = act.findViewById(R.id.fragment_conference_myself);
        fragment_conference_myself.setOnClickListener(mClickListener);

        //主动方
        llSession = act.findViewById(R.id.llSession);
        llSessionLeft = act.findViewById(R.id.llSessionLeft);
        acivSessionLeft = act.findViewById(R.id.acivSessionLeft);
        acivSessionLeft.setOnClickListener(mClickListener);
        tvSessionLeft = act.findViewById(R.id.tvSessionLeft);
        // Both one-to-one session button groups start hidden; only the one-to-one branch of
        // showSessionViews makes them visible.
        llSessionLeft.setVisibility(View.GONE);
        llSessionRight = act.findViewById(R.id.llSessionRight);
        acivSessionRight = act.findViewById(R.id.acivSessionRight);
        acivSessionRight.setOnClickListener(mClickListener);
        tvSessionRight = act.findViewById(R.id.tvSessionRight);
        llSessionRight.setVisibility(View.GONE);
        fragment_conference_iv_hangUp = act.findViewById(R.id.fragment_conference_iv_hangUp);
        tvHangup = act.findViewById(R.id.tvHangup);
        tvTime = act.findViewById(R.id.tvTime);
        tvHint = act.findViewById(R.id.tvHint);

        //被动方
        llCalled = act.findViewById(R.id.llCalled);
        acivCalledHangUp = act.findViewById(R.id.acivCalledHangUp);
        tvCalledHangup = act.findViewById(R.id.tvCalledHangup);
        acivCalledAnswer = act.findViewById(R.id.acivCalledAnswer);
        tvCalledAnswer = act.findViewById(R.id.tvCalledAnswer);

        //多人聊天
        llMultiCalling = act.findViewById(R.id.llMultiCalling);
        llMultiCallingLeft = act.findViewById(R.id.llMultiCallingLeft);
        acivMultiCallingLeft = act.findViewById(R.id.acivMultiCallingLeft);
        tvMultiCallingLeft = act.findViewById(R.id.tvMultiCallingLeft);
        llMultiCallingRight = act.findViewById(R.id.llMultiCallingRight);
        acivSessionMultiCallingRight = act.findViewById(R.id.acivSessionMultiCallingRight);
        tvMultiCallingRight = act.findViewById(R.id.tvMultiCallingRight);
        acivMultiCallingSpeaker = act.findViewById(R.id.acivMultiCallingSpeaker);
        tvMultiCallingSpeaker = act.findViewById(R.id.tvMultiCallingSpeaker);
        llMultiCaller = act.findViewById(R.id.llMultiCaller);
        rivMultiCallerAvatar = act.findViewById(R.id.rivMultiCallerAvatar);
        tvMultiCallerName = act.findViewById(R.id.tvMultiCallerName);
        tvMultiCallerHint = act.findViewById(R.id.tvMultiCallerHint);
        llMultiCalled = act.findViewById(R.id.llMultiCalled);
        recyclerView = act.findViewById(R.id.recyclerView);
        rlMultiCalledTitle = act.findViewById(R.id.rlMultiCalledTitle);
        acivMultiCalledHide = act.findViewById(R.id.acivMultiCalledHide);
        tvMultiCalledTime = act.findViewById(R.id.tvMultiCalledTime);

        //视频通话
        rlVideo = act.findViewById(R.id.rlVideo);
        rivVideoAvatar = act.findViewById(R.id.rivVideoAvatar);
        tvVideoName = act.findViewById(R.id.tvVideoName);
        tvVideoHint = act.findViewById(R.id.tvVideoHint);

        //全局控件赋值监听
        fragment_conference_iv_hangUp.setOnClickListener(mClickListener);
        acivCalledHangUp.setOnClickListener(mClickListener);
        acivCalledAnswer.setOnClickListener(mClickListener);
        acivMultiCallingLeft.setOnClickListener(mClickListener);
        acivSessionMultiCallingRight.setOnClickListener(mClickListener);
        acivMultiCallingSpeaker.setOnClickListener(mClickListener);
        acivMultiCalledHide.setOnClickListener(mClickListener);

        //显示连接进度框
        mLoadingDialog = new LoadingDialog(act);
        mLoadingDialog.show(act.getString(R.string.vav_in_call_preparation));
        // When a navigation bar is shown, the bottom button groups get its height as bottom margin
        // so they sit above it.
        if (DisplayUtil.isNavBarShown(act)) {
            int navigationHeight = DisplayUtil.getNavigationHeight(act);
            setNavHeightBottom(llSession, navigationHeight);
            setNavHeightBottom(llCalled, navigationHeight);
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * 定时回调
     */
    public void onCallTimerCallback(int callTime, String durationStr, CallInfo callInfo) {
        // Room calls write the duration into the title-bar timer, one-to-one calls into tvTime;
        // nothing happens when no call info is given.
        if (callInfo == null) return;
        if (callInfo.isRoom()) {
            tvMultiCalledTime.setText(durationStr);
        } else {
            tvTime.setText(durationStr);
        }
    }

    /**
     * 当切换到音频模式回调
     */
    public void onSwitchToVoiceType(CallInfo info) {
        // When full screen, hideVideoTypeViews(false) runs showSessionViews a second time, also
        // clearing the flag, leaving activity full screen and restarting the hide timer.
        showSessionViews();
        if (isFullScreen) {
            hideVideoTypeViews(false);
        }
    }

    /**
     * After this, methods that touch act, mVavManager or the click listener throw
     * NullPointerException, so the holder must not be used again.
     */
    public void release() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        act = null;
        mVavManager = null;
        mClickListener = null;
    }

    public void setVavManager(VAVManager vavManager) {
        this.mVavManager = vavManager;
    }

    /**
     * 显示被呼叫视图界面
     */
    public void showCalledViews() {
        // Incoming-call layout with three branches: room, one-to-one video and one-to-one voice,
        // each showing the sponsor's name and avatar.
        Logger.d("显示被呼叫界面");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        llCalled.setVisibility(View.VISIBLE);
        if (mVavManager.getCallInfo().isRoom()) {
            //群组电话
            tvTime.setVisibility(View.GONE);
            llMultiCaller.setVisibility(View.VISIBLE);
            llMultiCalled.setVisibility(View.VISIBLE);
            rlMultiCalledTitle.setVisibility(View.VISIBLE);
            rivMultiCallerAvatar.setImageBitmap(mVavManager.getCallInfo().getSponsor().getAvatarBitmap());
            MultiCalledMemberAdapter adapter = new MultiCalledMemberAdapter(mVavManager.getCallInfo());
            // Members are laid out five per row; LeftBottomSides gets the same column count, and
            // both must change together.
            GridLayoutManager manager = new GridLayoutManager(act, 5);
            recyclerView.setLayoutManager(manager);
            GridDecoration.LeftBottomSides sides = new GridDecoration.LeftBottomSides(5);
            GridDecoration gridDecoration = new GridDecoration(act, 10, Color.TRANSPARENT, sides);
            recyclerView.addItemDecoration(gridDecoration);
            recyclerView.setAdapter(adapter);
            tvMultiCallerName.setText(mVavManager.getCallInfo().getSponsor().getShowName());
            //视频群电话
            if (mVavManager.getCallInfo().isEnableVideoForRoom()) {
                llMultiCallingRight.setVisibility(View.VISIBLE);
            } else {
                llMultiCallingRight.setVisibility(View.GONE);
            }
        } else {
            tvTime.setVisibility(View.VISIBLE);
            if (mVavManager.getCallInfo().isVideoType()) {
                // One-to-one video uses the full-screen rlVideo panel instead of the caller block
                // and swaps in the video answer icon.
                acivCalledAnswer.setImageResource(R.drawable.vav_icon_video_jieting);
                llMultiCaller.setVisibility(View.GONE);
                //直接显示视频
                rlVideo.setVisibility(View.VISIBLE);
                rivVideoAvatar.setImageBitmap(mVavManager.getCallInfo().getSponsor().getAvatarBitmap());
                tvVideoName.setText(mVavManager.getCallInfo().getSponsor().getShowName());
                tvVideoHint.setText(R.string.vav_invite_you_call_of_video);
            } else {//音频单聊
                acivCalledAnswer.setImageResource(R.drawable.vav_icon_audio_jieting);
                rlMultiCalledTitle.setVisibility(View.GONE);
                llMultiCalled.setVisibility(View.GONE);
                llSession.setVisibility(View.GONE);
                // Voice calls reuse the llMultiCaller block to show the single caller.
                llMultiCaller.setVisibility(View.VISIBLE);
                rivMultiCallerAvatar.setImageBitmap(mVavManager.getCallInfo().getSponsor().getAvatarBitmap());
                tvMultiCallerName.setText(mVavManager.getCallInfo().getSponsor().getShowName());
                tvMultiCallerHint.setText(R.string.vav_invite_you_call_of_voice);
            }
        }
    }

    /**
     * 显示呼叫视图界面
     */
    public void showCallingViews() {
        // Outgoing-call layout; one-to-one calls show the responder from getSingleResponder
        // instead of the sponsor.
        Logger.d("显示呼叫界面");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        llSession.setVisibility(View.VISIBLE);
        if (mVavManager.getCallInfo().isRoom()) {
            //群组通话
            tvHangup.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            llMultiCalling.setVisibility(View.VISIBLE);
            rlMultiCalledTitle.setVisibility(View.VISIBLE);
            llMultiCaller.setVisibility(View.GONE);
            llMultiCalled.setVisibility(View.GONE);
            //群视频通话
            if (mVavManager.getCallInfo().isEnableVideoForRoom()) {
                llMultiCallingRight.setVisibility(View.VISIBLE);
            } else {
                llMultiCallingRight.setVisibility(View.GONE);
            }
        } else {
            tvTime.setVisibility(View.VISIBLE);
            llMultiCalling.setVisibility(View.GONE);
            if (mVavManager.getCallInfo().isVideoType()) {
                llMultiCaller.setVisibility(View.GONE);
                //直接显示视频
                rlVideo.setVisibility(View.VISIBLE);
                rivVideoAvatar.setImageBitmap(mVavManager.getCallInfo().getSingleResponder().getAvatarBitmap());
                tvVideoName.setText(mVavManager.getCallInfo().getSingleResponder().getShowName());
                tvVideoHint.setText(R.string.vav_wait_friend_answer);
            } else {
                //音频单聊
                rlVideo.setVisibility(View.GONE);
                llMultiCaller.setVisibility(View.VISIBLE);
                rivMultiCallerAvatar.setImageBitmap(mVavManager.getCallInfo().getSingleResponder().getAvatarBitmap());
                tvMultiCallerName.setText(mVavManager.getCallInfo().getSingleResponder().getShowName());
                tvMultiCallerHint.setText(R.string.vav_wait_friend_answer);
            }
            llCalled.setVisibility(View.GONE);
            // The hang-up label reads as cancel while waiting; showSessionViews later sets it back
            // to hang up.
            tvHangup.setText(R.string.vav_cancel);
        }
    }

    public void showHint(String hint) {
        // 2000 is passed straight through as the Toast duration argument.
        showHint(hint, 2000);
    }

    /**
     * 显示会话中界面
     */
    public void showSessionViews() {
        // Connected-call layout; room calls show the group control bar, one-to-one calls show the
        // left and right session buttons plus the timer.
        Logger.d("显示会话中的界面");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;

        acivMultiCalledHide.setVisibility(View.VISIBLE);
        if (mVavManager.getCallInfo().isRoom()) {
            rlMultiCalledTitle.setVisibility(View.VISIBLE);
            llMultiCalling.setVisibility(View.VISIBLE);
            llSession.setVisibility(View.VISIBLE);
            llCalled.setVisibility(View.GONE);
            llSessionLeft.setVisibility(View.GONE);
            llSessionRight.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);

            llMultiCaller.setVisibility(View.GONE);
            llMultiCalled.setVisibility(View.GONE);

            // Group icons are synced from the manager, since mute and speaker may have changed
            // before the session view appeared.
            showVoiceStatus(acivMultiCallingLeft);
            showSpeakerStatus(acivMultiCallingSpeaker);

            if (mVavManager.getCallInfo().isEnableVideoForRoom()) {
                llMultiCallingRight.setVisibility(View.VISIBLE);
            } else {
                llMultiCallingRight.setVisibility(View.GONE);
            }
        } else {
            rlMultiCalledTitle.setVisibility(View.GONE);
            llSession.setVisibility(View.VISIBLE);
            llCalled.setVisibility(View.GONE);
            llSessionLeft.setVisibility(View.VISIBLE);
            llSessionRight.setVisibility(View.VISIBLE);
            tvHangup.setText(R.string.vav_hangup);
            tvTime.setVisibility(View.VISIBLE);
            if (mVavManager.getCallInfo().isVideoType()) {
                // Video sessions show the movable own-video view, relabel both side buttons for
                // voice switch and camera, and start the activity's hide timer.
                fragment_conference_myself.setFreeMove(true);
                rlVideo.setVisibility(View.GONE);
                acivSessionLeft.setImageResource(R.drawable.vav_icon_qiehuanyuyin);
                acivSessionRight.setImageResource(R.drawable.vav_icon_shexiangtou);
                fragment_conference_myself.setVisibility(View.VISIBLE);
                tvSessionLeft.setText(R.string.vav_switch_to_voice_call);
                tvSessionRight.setText(R.string.vav_switch_to_voice_camera);
                act.startHideTimer();
            } else {
                showVoiceStatus(acivSessionLeft);
                showSpeakerStatus(acivSessionRight);
                //音频通话
                llMultiCaller.setVisibility(View.VISIBLE);
                // isCalling picks whose identity to show: the responder when it returns true,
                // otherwise the sponsor.
                if (mVavManager.getCallInfo().isCalling()) {
                    tvMultiCallerName.setText(mVavManager.getCallInfo().getSingleResponder().getShowName());
                    rivMultiCallerAvatar.setImageBitmap(mVavManager.getCallInfo().getSingleResponder().getAvatarBitmap());
                } else {
                    tvMultiCallerName.setText(mVavManager.getCallInfo().getSponsor().getShowName());
                    rivMultiCallerAvatar.setImageBitmap(mVavManager.getCallInfo().getSponsor().getAvatarBitmap());
                }
                tvMultiCallerHint.setVisibility(View.GONE);
                fragment_conference_myself.setVisibility(View.GONE);
                tvSessionLeft.setText(R.string.vav_silence);
                tvSessionRight.setText(R.string.vav_hands_free);
            }
            // In one-to-one calls a hint appears whenever the speaker is off when this layout is
            // applied.
            if (!mVavManager.isEnableSpeaker()) {
                showHint(act.getString(R.string.vav_telephone_playing));
            }
        }
    }

    public void showHint(final String hint, final int time) {
        // Posted with runOnUiThread so callers on any thread can show a hint.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    // The duration is applied only when the toast is first created; later calls
                    // replace just the text, so their time argument has no effect.
                    mToast = Toast.makeText(act, hint, time);
                } else {
                    mToast.setText(hint);
                    mToast.setText(hint);
                }
                mToast.show();
            }
        });
    }
}
