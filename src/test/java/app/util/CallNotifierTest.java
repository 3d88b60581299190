package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import com.galrivex.vavbase.bean.CallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call can't start while the phone is in a telephone call; the service then fails it (externalError). */
@RunWith(RobolectricTestRunner.class)
public class CallNotifierTest {

    @Test
    public void refusesACallDuringAPhoneCall() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        CallInfo info = new CallInfo.Builder("", "", "", "").calling().isVoice().build();

        // While the audio mode is MODE_IN_CALL, notifyCalling refuses and returns false.
        audio.setMode(AudioManager.MODE_IN_CALL);
        assertFalse(CallNotifier.getInstance().notifyCalling(context, info));
        // The mode stays set on the AudioManager, so it is put back before the second call to
        // notifyCalling.
        audio.setMode(AudioManager.MODE_NORMAL);
        // an incoming call's notice is posted then (an outgoing call's offer goes through its session: CallFromChatTest)
        assertTrue(CallNotifier.getInstance().notifyCalling(context, new CallInfo.Builder("", "", "", "").called().isVoice().build()));
    }
}
