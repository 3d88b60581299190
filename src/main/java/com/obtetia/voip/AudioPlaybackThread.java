/*
 * Plays 8 kHz mono 16-bit PCM chunks through a voice-call AudioTrack on its own thread. Other
 * threads queue whole chunks with addPcm2. run requests transient audio focus, starts the track,
 * and writes each queued chunk until requestStop sets the flag. It then stops and releases the
 * track and gives up focus. The track is built in the constructor and released when run ends, so
 * each instance plays only once.
 */
package com.obtetia.voip;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

class AudioPlaybackThread extends Thread {
    private BlockingQueue<byte[]> pcmQueue;
    private AudioTrack track;
    private boolean stopped = false;
    private AudioManager audioManager;

    public AudioPlaybackThread(Context context) {
        audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int buffSize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                buffSize,
                AudioTrack.MODE_STREAM);
        // The capacity counts chunks, not bytes: up to 10240 arrays can wait.
        pcmQueue = new ArrayBlockingQueue<>(10 * 1024);
        stopped = false;
    }

    public void addPcm2(byte[] pcm, int size) {

        try {
            Log.d("bbbbb", "pcm="+size+"  pcm.length="+pcm.length);
            // A chunk is queued only if it is at most 10240 bytes and size equals the array
            // length, so a partial packet is discarded.
            if(pcm.length<=10*1024&&(size==pcm.length)){                  //缺包直接不要
                // offer does not block: when the queue is full it returns false and the chunk is
                // lost.
                boolean status=pcmQueue.offer(pcm);
                if(!status){
                    Log.d("bbbbb", "addPcm() failed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AudioManager.OnAudioFocusChangeListener afChangeListener=new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    //对接音频流
    @Override
    public void run()  {
        audioManager
                .requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        track.play();
        while (!stopped) {
            try {
                // The 100 ms timeout lets the loop check the stop flag again even when no audio
                // arrives.
                byte[] xIn = pcmQueue.poll(100, TimeUnit.MILLISECONDS);

                if (xIn != null) {
                    Log.d("bbbbb", "pcmqueuesize="+xIn.length);
                    track.write(xIn, 0, xIn.length);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        track.stop();
        track.release();
        audioManager.abandonAudioFocus(afChangeListener);
    }
    public void requestStop() {
        stopped = true;
    }
}
