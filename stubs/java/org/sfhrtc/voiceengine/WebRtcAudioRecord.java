package org.sfhrtc.voiceengine;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): microphone
 * capture, whose samples can be handed to a listener. Plain: no capture runs, so no samples come.
 */
public class WebRtcAudioRecord {
    private static WebRtcAudioRecordSamplesReadyCallback audioSamplesReadyCallback;

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public interface WebRtcAudioRecordSamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static void setOnAudioSamplesReady(WebRtcAudioRecordSamplesReadyCallback callback) {
        audioSamplesReadyCallback = callback;
    }
}
