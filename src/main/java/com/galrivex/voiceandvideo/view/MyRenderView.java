/*
 * A call-window tile that stacks overlay views on top of a video surface and switches them from
 * call events. The overlay views are a status image, status text, mute icon, wait-answer ring,
 * session-state icon and volume icon. The camera-off cover can be set directly through
 * setCameraEnabled, or decided by updateStats once startStatsCheck has armed a check. In that
 * check, valid stats on any of the first three calls show the video, and the fourth call hides it.
 * A bitmap given to setAvatar is kept until setStreamID(null). While it is kept, the camera-off
 * and avatar paths leave the status image as that bitmap instead of a default drawable.
 */
package com.galrivex.voiceandvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galrivex.voiceandvideo.R;
import com.galrivex.voiceandvideo.b.RtcStatsParser;
import com.zs.rtc.sdk.ZSRtcSurfaceView;

import org.sfhrtc.RendererCommon;
import org.sfhrtc.StatsReport;

/**
 * 流渲染View 包括Mask Icon
 */
public class MyRenderView extends FrameLayout {
    /**
     * Surface the stream is drawn into; callers reach it through getSr to attach a renderer.
     */
    private ZSRtcSurfaceView surfaceView;
    private FrameLayout infoLayout;
    private String streamId;
    private ImageView statusImage;//初始状态图
    private TextView statusText;
    private ImageView audioIcon;//静音
    private ImageView waitAnswerBg;
    private ImageView waitAnswerAnim;
    private Animation waitAnimation;
    private ImageView sessionStateIcon;
    private ImageView audioVolumeIcon;

    private RtcStatsParser statsFormatter = new RtcStatsParser();

    /**
     * Last value passed to setCameraEnabled; updateStats reads it to write the camera line of the
     * status text.
     */
    private boolean cameraEnabled = true;
    /**
     * Last value passed to setAudioEnabled; setAudioVolume also reads it and keeps the volume icon
     * hidden while it is false.
     */
    private boolean audioEnabled = true;
    /**
     * While false, setAudioEnabled always hides the mute icon, whatever the audio state.
     */
    private boolean showAudioIcon = false;
    /**
     * Set by startStatsCheck; while true, each updateStats call counts a tick toward deciding
     * whether the camera cover is shown.
     */
    private boolean statsCheckPending = false;
    private int statsTickCount = 0;
    /**
     * Caller-supplied picture kept so the default drawables don't overwrite it; cleared only by
     * setStreamID(null).
     */
    private Bitmap avatar;

    public MyRenderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MyRenderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Shared by all three constructors so the child views exist however the view is created, from
     * code or from XML.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vav_view_info, this);
        surfaceView = findViewById(R.id.view_info_sr);
        infoLayout = findViewById(R.id.view_info_fl);
        statusImage = findViewById(R.id.view_info_iv_status);
        waitAnswerBg = findViewById(R.id.ivWaitAnswerBg);
        waitAnswerAnim = findViewById(R.id.ivWaitAnswerAnim);
        sessionStateIcon = findViewById(R.id.icSessionState);
        audioVolumeIcon = findViewById(R.id.icAudioVolume);
        statusText = findViewById(R.id.view_info_tv_status);
        audioIcon = findViewById(R.id.view_info_iv_audio);
        // Aspect-fill scales the video to cover the whole tile and crops the overflow instead of
        // letterboxing it.
        surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        surfaceView.setEnableHardwareScaler(true); // 硬件加速
        // Media-overlay Z order lets this surface draw above another SurfaceView in the same
        // window, as a small tile does over a full-screen one.
        surfaceView.setZOrderMediaOverlay(true);
    }

    /**
     * 显示等待接听
     */
    private void showWaitAnswer() {
        waitAnswerBg.setVisibility(View.VISIBLE);
        waitAnswerAnim.setVisibility(View.VISIBLE);
        // The rotation is loaded once and reused on later calls; the linear interpolator keeps the
        // spin at a constant speed.
        if (waitAnimation == null) {
            waitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vav_rotate_anim);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            waitAnimation.setInterpolator(linearInterpolator);
        }
        waitAnswerAnim.startAnimation(waitAnimation);
    }

    /**
     * 隐藏等待接听
     */
    private void hideWaitAnswer() {
        waitAnswerBg.setVisibility(View.GONE);
        waitAnswerAnim.setVisibility(View.GONE);
        // Clearing the animation stops the spin as well as hiding the views, so the next
        // showWaitAnswer starts it from the beginning.
        waitAnswerAnim.clearAnimation();
    }

    public void setStatusTextVisible(boolean visible) {
        if (visible)
            statusText.setVisibility(View.VISIBLE);
        else
            statusText.setVisibility(View.GONE);
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
        if (showAudioIcon) {
            if (enabled)
                audioIcon.setVisibility(View.GONE);
            else
                audioIcon.setVisibility(View.VISIBLE);
        } else {
            audioIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the camera on hides the cover and both wait-answer views. Turning it off shows the
     * cover and falls back to the camera-off image only when no avatar bitmap is held.
     */
    public void setCameraEnabled(boolean enabled) {
        this.cameraEnabled = enabled;
        if (enabled) {
            infoLayout.setVisibility(View.GONE);
            waitAnswerBg.setVisibility(View.GONE);
            waitAnswerAnim.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            if (avatar == null) {
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.vavicon_camera_disable));
            }
        }
    }

    /**
     * Shows the cover with the default avatar drawable, or with the held bitmap when one was set;
     * hiding it hides the whole cover.
     */
    public void setAvatarVisible(boolean visible) {
        if (visible) {
            infoLayout.setVisibility(View.VISIBLE);
            if (avatar == null) {
                statusImage.setImageResource(R.drawable.vav_def_avatar);
            }
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts audio back to enabled, shows the cover layout with its status image hidden, and stops
     * the wait-answer ring.
     */
    public void resetView() {
        setAudioEnabled(true);
        infoLayout.setVisibility(View.VISIBLE);
        statusImage.setVisibility(GONE);
        hideWaitAnswer();
    }

    public ZSRtcSurfaceView getSr() {
        return surfaceView;
    }

    public String getStreamID() {
        return streamId;
    }

    /**
     * Arms the check that updateStats resolves, and restarts its tick count at zero.
     */
    public void startStatsCheck() {
        statsCheckPending = true;
        statsTickCount = 0;
    }

    /**
     * Formats the report into the status text when that text is on screen, with camera and audio
     * lines appended. While a check is armed, this call also counts a tick. The tick limit is
     * tested before the stats, so the fourth call always hides the video. For example, if stats
     * first become valid on the second call, the camera is enabled there and the check ends.
     */
    public void updateStats(StatsReport[] report) {
        String stats = "";
        if (report != null) {
            stats = statsFormatter.formatStats(report);
        }
        // isShown is true only when this text and all its ancestors are visible, so hidden stats
        // skip building the string.
        if (statusText.isShown()) {
            StringBuilder result = new StringBuilder().append(stats);
            if (cameraEnabled) {
                result.append("打开摄像头\n");
            } else {
                result.append("关闭摄像头\n");
            }
            if (audioEnabled) {
                result.append("打开音频\n");
            } else {
                result.append("关闭音频\n");
            }
            statusText.setText(result.toString());
        }
        if (statsCheckPending) {
            ++statsTickCount;
            if (statsTickCount >= 4) {
                setCameraEnabled(false);
                statsTickCount = 0;
                statsCheckPending = false;
            } else if (statsFormatter.hasValidStats()) {
                setCameraEnabled(true);
                statsTickCount = 0;
                statsCheckPending = false;
            }
        }
    }

    /**
     * Picks one of three icons from volume/30. For example, 1–29 gives level 0, 45 gives level 1
     * (second icon), and 60 or more gives the third. A volume of zero or below, or muted audio,
     * hides the icon.
     */
    public void setAudioVolume(int volume) {
        if (audioEnabled && volume > 0) {
            if (audioVolumeIcon.getVisibility() == GONE) {
                audioVolumeIcon.setVisibility(VISIBLE);
            }
            int level = volume / 30;
            if (level == 0) {
                audioVolumeIcon.setImageResource(R.drawable.vav_audio_volume_1);
            } else if (level == 1) {
                audioVolumeIcon.setImageResource(R.drawable.vav_audio_volume_2);
            } else {
                audioVolumeIcon.setImageResource(R.drawable.vav_audio_volume_3);
            }
        } else {
            if (audioVolumeIcon.getVisibility() == VISIBLE) {
                audioVolumeIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * A null bitmap is ignored, so the earlier avatar stays both in the field and in the status
     * image.
     */
    public void setAvatar(Bitmap avatar) {
        if (avatar != null) {
            this.avatar = avatar;
            statusImage.setImageBitmap(avatar);
        }
    }

    /**
     * Value 0 starts the wait-answer ring and 1 stops it. Values 2 to 5 also stop it and show the
     * session-state icon. Any other value changes nothing.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                showWaitAnswer();
                break;
            case 1:
                hideWaitAnswer();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                hideWaitAnswer();
                sessionStateIcon.setVisibility(VISIBLE);
                sessionStateIcon.setImageResource(R.drawable.vav_icon_guaduan);
                break;
        }
    }

    /**
     * Clearing the stream id also drops the avatar, so the next stream shown in this tile falls
     * back to the default images.
     */
    public void setStreamID(String streamID) {
        this.streamId = streamID;
        if (streamID == null) {
            avatar = null;
        }
    }
}
