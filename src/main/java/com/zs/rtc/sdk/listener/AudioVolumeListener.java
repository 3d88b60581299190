package com.zs.rtc.sdk.listener;

/**
 * Audio levels the engine reports: of the own published stream and of each remote stream.
 */
public interface AudioVolumeListener {

    void onPublishAudioVolumeUpdate(int volume);

    /**
     * streamId tells which remote stream this level belongs to.
     */
    void onRemoteStreamAudioVolumeUpdate(String streamId, int volume);
}
