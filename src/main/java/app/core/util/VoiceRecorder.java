/*
 * Records microphone audio as AMR narrowband into a named file in the voice directory, holding one
 * MediaRecorder while recording. A non-null recorder means recording is in progress, and every
 * method is synchronized on the instance.
 */
package app.core.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import app.util.FileUtils;

/**
 * 语音消息录音：录到 FileUtils.getVoiceDir() 下的 name 文件（AMR），getAmplitude 给出 0～12 的音量级别。
 */
public class VoiceRecorder {
    private MediaRecorder recorder;

    public synchronized void startRecording(String name) throws IOException {
        File file = new File(FileUtils.getVoiceDir(), name);
        // the recording's file is there from the start (the recorder fills it)
        file.createNewFile();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            throw e;
        }
    }

    public synchronized void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    public synchronized boolean isRecording() {
        return recorder != null;
    }

    public synchronized double getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        // Scales the peak sampled since the last call from 0–32767 to about 0–12, e.g. 16384 gives
        // 6.0; the result is not rounded.
        return recorder.getMaxAmplitude() * 12.0 / 32768;
    }
}
