package com.galrivex.voiceandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.galrivex.voiceandvideo.b.Md5Util;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A one-to-one call answered by the other party (it joins the call's room at the RTC stand-in and publishes
 * its stream): the call screen in session and its controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallSessionTest {

    /** The call screen once the peer has answered the call placed to it. */
    static RtcCallActivity inSession(VAVManager engine, CallInfo call, RtcPeer peer) throws Exception {
        engine.showCallActivity(call);
        RtcCallActivity screen = CallScreens.openCallScreen();
        assertNotNull(TestAccounts.await(() -> engine.getState() == 4 ? Boolean.TRUE : null));
        peer.answer();
        assertNotNull(TestAccounts.await(() -> engine.getState() == 3 ? Boolean.TRUE : null));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static int iconOf(RtcCallActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void voiceSessionMutesAndTurnsTheSpeakerOn() throws Exception {
        VAVManager engine = CallScreens.startEngine(false);
        CallInfo call = CallScreens.call("alice", "bob").calling().isVoice().build();
        RtcCallActivity screen = inSession(engine, call, new RtcPeer(call.getChannel().getId(), "bob"));
        assertEquals(screen.getString(R.string.vav_silence), ((TextView) screen.findViewById(R.id.tvSessionLeft)).getText().toString());
        assertEquals(screen.getString(R.string.vav_hangup), ((TextView) screen.findViewById(R.id.tvHangup)).getText().toString());
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        assertFalse(audio.isSpeakerphoneOn());

        screen.findViewById(R.id.acivSessionLeft).performClick();
        assertEquals(R.drawable.vav_icon_jingyin_dianji, iconOf(screen, R.id.acivSessionLeft));
        assertTrue(engine.isMuteLocalAudio());
        screen.findViewById(R.id.acivSessionRight).performClick();
        assertEquals(R.drawable.vav_icon_mianti_dianji, iconOf(screen, R.id.acivSessionRight));
        assertTrue(audio.isSpeakerphoneOn());

        screen.findViewById(R.id.acivSessionLeft).performClick();
        assertEquals(R.drawable.vav_icon_jingyin, iconOf(screen, R.id.acivSessionLeft));
        assertFalse(engine.isMuteLocalAudio());
        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    @Test
    public void hangingUpLeavesTheRoom() throws Exception {
        VAVManager engine = CallScreens.startEngine(false);
        CallInfo call = CallScreens.call("alice", "bob").calling().isVoice().build();
        RtcPeer peer = new RtcPeer(call.getChannel().getId(), "bob");
        RtcCallActivity screen = inSession(engine, call, peer);

        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        OutgoingCallTest.awaitEnded(engine);
        assertTrue(peer.sees("REMOVE " + Md5Util.md5("alice")));
    }

    @Test
    public void otherSideHangingUpEndsTheCall() throws Exception {
        VAVManager engine = CallScreens.startEngine(false);
        CallInfo call = CallScreens.call("alice", "bob").calling().isVoice().build();
        RtcPeer peer = new RtcPeer(call.getChannel().getId(), "bob");
        RtcCallActivity screen = inSession(engine, call, peer);

        peer.leave();
        assertNotNull(TestAccounts.await(() -> screen.isFinishing() ? Boolean.TRUE : null));
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        OutgoingCallTest.awaitEnded(engine);
    }
}
