/*
 * Plays a looping ringtone and a one-shot end-call tone through MediaPlayer on the voice-call
 * stream, and switches audio output between speaker, earpiece, wired headset and Bluetooth SCO.
 * requestAudioFocus saves the current audio mode and speakerphone state, and abandonAudioFocus
 * puts them back. startEndSession sets a flag so that finishing the end tone also gives up focus.
 * currentMode records the last route chosen, so leaving Bluetooth also stops SCO. Each play
 * releases the previous player, so at most one player exists at a time.
 */
package com.galrivex.vavbase.holder;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.utils.MyLooper;

public class SoundHolder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private Context context;
    private MediaPlayer callMediaPlayer = null;
    /**
     * True only after focus was granted; it keeps abandonAudioFocus from releasing focus that was
     * never held.
     */
    private boolean hasAudioFocus = false;
    /**
     * Set by startEndSession and checked in onCompletion to give up focus after the tone.
     */
    private boolean releaseAudioFocus = false;
    /**
     * Audio mode saved by requestAudioFocus; MODE_NONE means nothing is saved to restore.
     */
    private int pre_mode = Integer.MAX_VALUE;
    private static final int MODE_NONE = Integer.MAX_VALUE;
    /**
     * -1 means nothing is saved; 0 and 1 hold the speakerphone state saved before focus was
     * requested.
     */
    private int speakerphoneOnFlag = -1;
    public static final int MODE_SPEAKER = 0;
    public static final int MODE_HEADSET = 1;
    public static final int MODE_BLUETOOTH = 2;
    public static final int MODE_EARPIECE = 3;
    private int currentMode = MODE_SPEAKER;

    public SoundHolder(Context context) {
        this.context = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private AudioManager mAudioManager;
    /**
     * Only logs focus changes; playback is neither paused nor ducked here.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                //暂时丢失焦点
                Log.i(SoundHolder.class.getSimpleName(), "铃声播放焦点暂时丢失");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                //长时间丢失焦点
                Log.i(SoundHolder.class.getSimpleName(), "铃声播放焦点长时间丢失");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                //暂时获得焦点
                Log.i(SoundHolder.class.getSimpleName(), "暂时获得铃声播放焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                //长时间获得焦点
                Log.i(SoundHolder.class.getSimpleName(), "长时间铃声播放焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                //跟其他应用共用焦点但播放的时候其他音频会降低音量
                Log.i(SoundHolder.class.getSimpleName(), "跟其他应用共用焦点但播放的时候其他音频会降低音量");
            }
        }
    };

    /**
     * On Marshmallow and later, scans the output devices and returns true on the first wired or
     * Bluetooth device. Older releases combine the wired-headset flag with the Bluetooth SCO and
     * A2DP flags.
     */
    private boolean checkIsWired() {
        boolean wiredHeadsetOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wiredHeadsetOn = false;
            AudioDeviceInfo[] gotDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : gotDevices) {
                int device_type = device.getType();
                if (device_type == AudioDeviceInfo.TYPE_WIRED_HEADSET  //有线耳机带麦和线耳机
                        || device_type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device_type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP //蓝牙设备
                        || device_type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        ) {
                    wiredHeadsetOn = true;
                    break;
                }
            }
        } else {
            wiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
            if (!wiredHeadsetOn)
                wiredHeadsetOn = mAudioManager.isBluetoothScoOn() || mAudioManager.isBluetoothA2dpOn();
        }
        return wiredHeadsetOn;
    }

    /**
     * Turns off SCO only when Bluetooth was the last route, so each non-Bluetooth mode switch
     * releases the Bluetooth link.
     */
    private void closeBluetoothIfLastMode() {
        if (currentMode == MODE_BLUETOOTH) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    /**
     * Releases any current player first. On Lollipop and later, the tone is tagged with the
     * voice-call legacy stream. Any exception, including one caused by a failed create, is printed
     * and swallowed, which leaves nothing playing.
     */
    private void play(int resId, boolean looping) {
        MyLooper.printLogRunningLooper();
        try {
            stop();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build();
                callMediaPlayer = MediaPlayer.create(context, resId, audioAttributes, AudioManager.AUDIO_SESSION_ID_GENERATE);
            } else
                callMediaPlayer = MediaPlayer.create(context, resId);

            callMediaPlayer.setOnErrorListener(this);
            callMediaPlayer.setLooping(looping);
            // The call mode is set before routing: a wired headset gets headset mode, and anything
            // else goes to the speaker.
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            if (isWiredHeadsetOn())
                changeToHeadsetMode();
            else
                changeToSpeakerMode();
            callMediaPlayer.setOnCompletionListener(this);
            callMediaPlayer.setOnPreparedListener(this);
            // The player from create is already prepared, so it starts here; onPrepared also
            // starts it if it is not yet playing.
            if (!callMediaPlayer.isPlaying())
                callMediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unmutes the microphone only when a tone was still playing. Listeners are detached before
     * release so no callback reaches a released player.
     */
    private void stop() {
        if (callMediaPlayer != null) {
            if (callMediaPlayer.isPlaying()) {
                callMediaPlayer.stop();
                mAudioManager.setMicrophoneMute(false);
            }
            callMediaPlayer.setOnCompletionListener(null);
            callMediaPlayer.setOnPreparedListener(null);
            callMediaPlayer.setOnErrorListener(null);
            callMediaPlayer.release();
            callMediaPlayer = null;
        }
    }

    /**
     * Restores the mode and speakerphone state saved by requestAudioFocus, then resets each saved
     * value, so a second call does not restore them again.
     */
    public synchronized void abandonAudioFocus() {
        if (pre_mode != MODE_NONE) {
            mAudioManager.setMode(pre_mode);
            pre_mode = MODE_NONE;
        }
        if (speakerphoneOnFlag != -1) {
            mAudioManager.setSpeakerphoneOn(speakerphoneOnFlag == 1);
            speakerphoneOnFlag = -1;
        }
        if (hasAudioFocus) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
            hasAudioFocus = false;
        }
    }

    /**
     * Uses communication mode with SCO and the speaker off; unlike the other routes, it does not
     * run closeBluetoothIfLastMode.
     */
    public void changeToBluetooth() {

        currentMode = MODE_BLUETOOTH;
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.startBluetoothSco();
        mAudioManager.setSpeakerphoneOn(false);
    }

    public void changeToEarpieceMode() {
        closeBluetoothIfLastMode();
        currentMode = MODE_EARPIECE;
        mAudioManager.setSpeakerphoneOn(false);
        // Both branches set the voice-call volume to the maximum index of another stream: music on
        // SDK 11 and later, ring below that.
        if (Build.VERSION.SDK_INT >= 11) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        }
    }

    public void changeToHeadsetMode() {
        closeBluetoothIfLastMode();
        currentMode = MODE_HEADSET;
        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * Sets call mode again before turning the speaker on, because the other routes may have
     * switched to communication mode.
     */
    public void changeToSpeakerMode() {
        closeBluetoothIfLastMode();
        currentMode = MODE_SPEAKER;
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        mAudioManager.setSpeakerphoneOn(true);
    }

    public synchronized void endRinger() {
        stop();
    }

    public boolean isBluetoothA2dpOn() {
        return mAudioManager.isBluetoothA2dpOn();
    }

    public boolean isRingPlaying() {
        return callMediaPlayer != null && callMediaPlayer.isPlaying();
    }

    public boolean isWiredHeadsetOn() {
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * Fires only for the non-looping end tone. Focus is given up only if startEndSession ran and
     * focus is actually held.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
        if (releaseAudioFocus && hasAudioFocus)
            abandonAudioFocus();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!mp.isPlaying())
            mp.start();
    }

    /**
     * Saves the mode and speakerphone state only when focus is not already held, so repeated calls
     * keep the first saved state and return the cached result. The state is saved even if the
     * request is denied, and abandonAudioFocus still restores it. The mode is read again after the
     * request.
     */
    public synchronized boolean requestAudioFocus() {
        if (!hasAudioFocus) {
            pre_mode = mAudioManager.getMode();
            speakerphoneOnFlag = mAudioManager.isSpeakerphoneOn() ? 1 : 0;
            int result = mAudioManager.requestAudioFocus(audioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            );
            hasAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            pre_mode = mAudioManager.getMode();
        }
        return hasAudioFocus;
    }

    /**
     * Sets the flag onCompletion checks, then plays the end tone once.
     */
    public synchronized void startEndSession() {
        releaseAudioFocus = true;
        play(R.raw.end_call, false);
    }

    /**
     * Loops until endRinger or another play stops it.
     */
    public synchronized void startRinger() {
        play(R.raw.ring_tone, true);
    }
}
