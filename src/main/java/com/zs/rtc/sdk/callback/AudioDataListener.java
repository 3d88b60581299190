/*
 * Callback that receives recorded audio sample buffers from WebRtcAudioRecord.
 */
package com.zs.rtc.sdk.callback;

import org.sfhrtc.voiceengine.WebRtcAudioRecord;

public interface AudioDataListener {
    public void onAudioSamples(WebRtcAudioRecord.AudioSamples audioSamplesByteBuffer);
}
