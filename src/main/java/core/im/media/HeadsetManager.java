package core.im.media;

import android.content.Context;
import android.media.AudioManager;

import com.example.app.SyimApp;

/**
 * Routes call audio by the wired headset: plugged in, the sound leaves the loudspeaker for the
 * headset; unplugged, the loudspeaker setting is given back.
 */
public class HeadsetManager {
    private static final HeadsetManager instance = new HeadsetManager();
    private boolean speakerBeforePlug;

    public static HeadsetManager getInstance() {
        return instance;
    }

    public void onHeadsetPlugged() {
        AudioManager audioManager = audioManager();
        // Saved before turning the loudspeaker off so unplugging can give it back.
        speakerBeforePlug = audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(false);
    }

    public void onHeadsetUnplugged() {
        // Restores the value saved by the latest plug. Without an earlier plug that value is
        // false, so the loudspeaker goes off.
        audioManager().setSpeakerphoneOn(speakerBeforePlug);
    }

    private AudioManager audioManager() {
        return (AudioManager) SyimApp.getAppInstance().getSystemService(Context.AUDIO_SERVICE);
    }
}
