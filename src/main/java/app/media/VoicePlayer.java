/*
 * One shared instance holds the current MediaPlayer and its listener. play stops whatever is
 * playing first, and both completion and stop go through finish(), which releases the player and
 * returns its listener only once.
 */
package app.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音消息播放：同一时间只播放一条，开始新的播放前停止正在播放的
 */
public class VoicePlayer {
    private static final VoicePlayer instance = new VoicePlayer();
    private MediaPlayer player;
    private PlaybackListener listener;

    public static VoicePlayer getInstance() {
        return instance;
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    public synchronized void play(String path, PlaybackListener listener) {
        // Stopping first gives the earlier listener its onStop before the new playback begins.
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            // A file that fails to prepare gets onStop without onStart, and the listener is called
            // directly here, so it must not be null.
            listener.onStop();
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completed) {
                // finish returns null when this player was already stopped or replaced, so a late
                // completion from an old player neither notifies nor releases the current one.
                PlaybackListener done = finish(completed);
                if (done != null) {
                    done.onComplete();
                }
            }
        });
        this.player = mp;
        this.listener = listener;
        mp.start();
        listener.onStart();
    }

    /**
     * 停止播放；正在播放时回调 onStop
     */
    public void stop() {
        PlaybackListener stopped;
        // The player is detached under the lock, and onStop runs after the lock is released.
        synchronized (this) {
            stopped = player == null ? null : finish(player);
        }
        if (stopped != null) {
            stopped.onStop();
        }
    }

    private synchronized PlaybackListener finish(MediaPlayer mp) {
        // Only the player that is current can be finished.
        if (mp != player) {
            return null;
        }
        PlaybackListener done = listener;
        player.release();
        player = null;
        listener = null;
        return done;
    }

    public interface PlaybackListener {
        void onStart();

        void onComplete();

        void onStop();
    }
}
