/*
 * Records 8 kHz mono 16-bit microphone audio on its own thread, divides each sample by four, packs
 * it as little-endian bytes and hands each chunk to an AudioSink. run creates and starts the
 * AudioRecord, then enters recordLoop. If starting fails, or the recorder is not in the recording
 * state afterwards, run releases the recorder and sets the stop flag first, so the loop is
 * skipped. recordLoop reads until requestStop sets the volatile flag, then stops and releases the
 * recorder.
 */
package com.obtetia.voip;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioCaptureThread extends Thread {

    private static final int SAMPLE_RATE = 8000;

    private int bufferSize;
    private AudioRecord recorder;
    private AudioSink sink;
    private volatile boolean stopRequested;

    private void scaleSamples(short[] buffer, int offset, int size) {
        for (int i = 0; i < size; i++) {
            // An arithmetic shift by 2 divides by four, rounding toward negative infinity, so -5
            // becomes -2 and 7 becomes 1.
            buffer[i + offset] >>= 2;
        }
    }

    private void packPcm(short[] xIn, byte[] xOut, int size) {
        for (int i = 0; i < size; ++i) {
            // The low byte goes to the even index and the high byte to the odd one, so 0x1234
            // becomes bytes 0x34, 0x12.
            xOut[i * 2 + 1] = (byte) (xIn[i] >> 8);
            xOut[i * 2] = (byte) (xIn[i]);
        }
    }

    private void recordLoop() {
        int readX;
        // bufferSize counts bytes, so it holds half as many shorts, and xOut has two bytes per
        // short.
        short[] xIn = new short[bufferSize / 2];
        byte[] xOut = new byte[bufferSize];
        while (!stopRequested) {
            readX = recorder.read(xIn, 0, bufferSize / 2);
            // Zero or negative read results, a single sample, and any read while no sink is set
            // are all dropped.
            if (sink != null && readX > 1) {
                //TODO：这里需要考虑采集音量过大,暂时先除4
                scaleSamples(xIn, 0, readX);
                packPcm(xIn, xOut, readX);
                // The byte count is twice the number of samples read.
                sink.write(xOut, 0, readX * 2);
            }
        }
        // After a failed start recorder is already null, so only a recorder that ran is stopped
        // here.
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        recorder=null;
    }

    public void setSink(AudioSink sink) {
        this.sink = sink;
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize);
        stopRequested = false;
        try {
            recorder.startRecording();
        } catch (Exception e) {
            if (recorder != null) {
                try {
                    recorder.stop();
                    recorder.release();
                }catch (Exception e2){
                    e2.printStackTrace();
                }
                recorder=null;
            }
            stopRequested=true;
            Log.e("CheckAudioPermission", "无法进入录音初始状态");
        }

        // A recorder that exists but is not in the recording state (3) is released, and the stop
        // flag makes recordLoop skip reading.
        if (recorder != null && recorder.getRecordingState() != 3) {
            if (recorder != null) {
                try {
                    recorder.stop();
                    recorder.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
                recorder=null;
            }
            stopRequested=true;
            Log.e("CheckAudioPermission", "录音机被占用");
        }
        recordLoop();
    }
}
