/*
 * Each test starts the engine, places a video call from alice to bob with an RtcPeer answering as
 * bob, and gets the call screen. It then clicks the screen's controls or feeds a media event, and
 * checks the engine's call state and the views. Each test ends by clicking hang-up and calling
 * OutgoingCallTest.awaitEnded, which idles the main looper for one second and then polls until the
 * engine's state is 0. The main looper is idled after steps whose effects are only checked once
 * queued work has run.
 */
package com.galrivex.voiceandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.galrivex.voiceandvideo.view.MyRenderView;
import com.zs.rtc.sdk.RtcClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rtc.signal.client.model.MediaType2;

/**
 * A one-to-one video call answered by the other party: the call screen's video controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSessionTest {

    /**
     * Casts the found view to TextView, so the id must name a TextView; any other view throws
     * ClassCastException.
     */
    private static String text(RtcCallActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The peer joins the call's own channel with real id "bob", so its av id is the MD5 of "bob".
     * That value is the stream id the screen later shows for the other party.
     */
    private static RtcCallActivity videoCall(VAVManager engine) throws Exception {
        CallInfo call = EngineCalls.call("alice", "bob").isVideo().build();
        return CallSessionTest.inSession(engine, call, new RtcPeer(call.getChannel().getId(), "bob")).get();
    }

    @Test
    public void switchToVoiceButtonMakesItAVoiceCall() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        RtcCallActivity screen = videoCall(engine);
        assertTrue(engine.getCallInfo().isVideoType());
        // Before the switch, the left label offers switching to voice and the small self-view
        // container is visible.
        assertEquals(screen.getString(R.string.vav_switch_to_voice_call), text(screen, R.id.tvSessionLeft));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_conference_myself).getVisibility());

        screen.findViewById(R.id.acivSessionLeft).performClick();
        // The looper is idled so anything the click queued has run before the call type and the
        // labels are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.getCallInfo().isVideoType());
        assertEquals(screen.getString(R.string.vav_silence), text(screen, R.id.tvSessionLeft));
        assertEquals(screen.getString(R.string.vav_hands_free), text(screen, R.id.tvSessionRight));
        // After the switch, both labels become voice controls (silence, hands-free) and the self
        // view is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_conference_myself).getVisibility());

        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    /**
     * Each container must hold exactly one child, and that child must be a MyRenderView; otherwise
     * the assert or the cast fails.
     */
    private static String streamIn(RtcCallActivity screen, int container) {
        ViewGroup layout = screen.findViewById(container);
        assertEquals(1, layout.getChildCount());
        return ((MyRenderView) layout.getChildAt(0)).getStreamID();
    }

    @Test
    public void tappingTheSmallVideoSwapsItWithTheLargeOne() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        RtcCallActivity screen = videoCall(engine);
        String peer = engine.getCallInfo().getSingleResponder().getAvId();
        // At the start, the small "myself" container renders the local stream and the large
        // autoBreak container renders the peer's av id.
        assertEquals(RtcImpl.selfStreamId, streamIn(screen, R.id.fragment_conference_myself));
        assertEquals(peer, streamIn(screen, R.id.fragment_conference_autoBreak));

        // One tap on the small view swaps the two streams. A second tap swaps them back, so only
        // the small container is checked again.
        screen.findViewById(R.id.fragment_conference_myself).performClick();
        assertEquals(peer, streamIn(screen, R.id.fragment_conference_myself));
        assertEquals(RtcImpl.selfStreamId, streamIn(screen, R.id.fragment_conference_autoBreak));
        screen.findViewById(R.id.fragment_conference_myself).performClick();
        assertEquals(RtcImpl.selfStreamId, streamIn(screen, R.id.fragment_conference_myself));

        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    @Test
    public void flipButtonTurnsToTheOtherCamera() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        RtcCallActivity screen = videoCall(engine);
        // In a video call, the right button is the camera control rather than hands-free.
        assertEquals(screen.getString(R.string.vav_switch_to_voice_camera), text(screen, R.id.tvSessionRight));
        // The call starts on the front camera. Each tap on the right button flips it, so two taps
        // return to the front camera.
        assertTrue(engine.isFrontCamera());
        screen.findViewById(R.id.acivSessionRight).performClick();
        assertFalse(engine.isFrontCamera());
        screen.findViewById(R.id.acivSessionRight).performClick();
        assertTrue(engine.isFrontCamera());

        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    @Test
    public void tappingTheVideoTogglesFullScreen() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        RtcCallActivity screen = videoCall(engine);
        View controls = screen.findViewById(R.id.llSession);
        assertEquals(View.VISIBLE, controls.getVisibility());

        // Tapping the content area hides the control row and the hide button, and sets
        // FLAG_FULLSCREEN on the window. Tapping the large video then brings the controls back and
        // clears the flag.
        screen.findViewById(R.id.rlContent).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.acivMultiCalledHide).getVisibility());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        screen.findViewById(R.id.fragment_conference_autoBreak).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        // Left alone for 10 s, the controls hide again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, controls.getVisibility());

        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    @Test
    public void otherSideTurningItsCameraOffMakesItAVoiceCall() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        RtcCallActivity screen = videoCall(engine);
        // What the media server reports when the other party's camera goes off.
        RtcClient.getInstance(screen).getEventListener().onRemoteAudioChanged(MediaType2.VIDEO,
                engine.getCallInfo().getSingleResponder().getAvId(), false);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has run the event's work, the call is a voice call and the left label
        // has become silence.
        assertFalse(engine.getCallInfo().isVideoType());
        assertEquals(screen.getString(R.string.vav_silence), text(screen, R.id.tvSessionLeft));

        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    @Test
    public void roomVideoCallTurnsTheCameraOffAndOn() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        // A room call with video enabled for the room shows the multi-calling rows instead of the
        // one-to-one controls.
        CallInfo call = EngineCalls.call("alice", "bob").setRoomId("team@conference.localhost").setRoomName("team")
                .isVideo().isEnableVideoForRoom(true).build();
        RtcCallActivity screen = CallSessionTest.inSession(engine, call, new RtcPeer(call.getChannel().getId(), "bob")).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMultiCalling).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMultiCallingRight).getVisibility());
        ImageView camera = screen.findViewById(R.id.acivSessionMultiCallingRight);

        // Each click flips the camera button between its off and on drawables, and flips
        // isMuteLocalVideo to match.
        camera.performClick();
        assertEquals(R.drawable.vav_icon_shexiangtou_guanbi, shadowOf(camera.getDrawable()).getCreatedFromResId());
        assertTrue(engine.isMuteLocalVideo());
        camera.performClick();
        assertEquals(R.drawable.vav_icon_shexiangtou_kaiqi, shadowOf(camera.getDrawable()).getCreatedFromResId());
        assertFalse(engine.isMuteLocalVideo());
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the looper runs, turning the local camera off and on again leaves a room call
        // as video. This differs from the one-to-one case, where the other side's camera going off
        // made it voice.
        assertTrue(engine.getCallInfo().isVideoType());

        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }
}
