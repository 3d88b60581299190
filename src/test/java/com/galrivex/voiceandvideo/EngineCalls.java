package com.galrivex.voiceandvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.VavManagerAbs;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.bean.Participant;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.galrivex.voiceandvideo.b.Md5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the call screen tests share: the call engine as the app sets it up (its provider of channels and of the app's
 * state), a call as the app describes it, and the call screen as the engine opens it.
 */
public final class EngineCalls {
    /**
     * Holds only static helpers.
     */
    private EngineCalls() {
    }

    static VAVManager startEngine(boolean background) {
        // RtcImpl is the engine that the app's own provider names.
        return startEngine(background, RtcImpl.class);
    }

    /** The engine of the given class (the provider's getImplClass), started as the app starts it. */
    public static VAVManager startEngine(final boolean background, final Class<? extends VAVManager> engineClass) {
        Application app = RuntimeEnvironment.getApplication();
        // One channel is registered with the system and returned for every channel the provider is
        // asked for. Notifications can post only to a registered channel.
        final NotificationChannel channel = new NotificationChannel("call", "call", NotificationManager.IMPORTANCE_HIGH);
        app.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        // The provider is installed before get(), whose engine class comes from getImplClass.
        VavManagerAbs.with(new VAVManager.AppStateProvider() {
            @Override
            public NotificationChannel getDefChannel() {
                return channel;
            }

            @Override
            public Class<? extends VAVManager> getImplClass() {
                return engineClass;
            }

            @Override
            public NotificationChannel getInCallChannel() {
                return channel;
            }

            @Override
            public Class<? extends Activity> getMainActClass() {
                return null;
            }

            @Override
            public NotificationChannel getMsgChannel() {
                return channel;
            }

            @Override
            public boolean runInBackground() {
                return background;
            }
        });
        VAVManager manager = VavManagerAbs.get();
        // The engine is started with the application before any call is shown.
        manager.onCreate(app);
        return manager;
    }

    /** A one-to-one call self places to peer on the RTC stand-in's app, as the chat builds it (channel: a new room). */
    static CallInfo.Builder call(String self, String peer) {
        return base(self, peer).calling();
    }

    /** A one-to-one call the caller placed to self, as CloudChatConnection builds it from the caller's rtc/call_*. */
    static CallInfo.Builder invitation(String self, final String caller) {
        // For an invitation the one called is self, so self is also the responder, and the caller
        // goes in as sponsor.
        return base(self, self).called().setSponsor(p -> fill(p, caller));
    }

    private static CallInfo.Builder base(final String self, final String responder) {
        // nanoTime makes each call's room and packet id distinct, so calls in a row never share a
        // room.
        final String channel = "room-" + System.nanoTime();
        return new CallInfo.Builder(RtcPeer.BASE, "key", RtcPeer.APP_ID, RtcPeer.APP_SECRET)
                .setPacketID("p" + System.nanoTime())
                .isValid(true)
                .setServer(server -> {
                    server.setUrl("localhost");
                    // 5222 is the standard XMPP client port.
                    server.setPort(5222);
                })
                .setChannel(c -> c.setId(channel))
                .setSelf(p -> fill(p, self))
                .setResponders(list -> {
                    Participant p = new Participant();
                    fill(p, responder);
                    list.add(p);
                });
    }

    private static void fill(Participant participant, String realId) {
        participant.setRealId(realId);
        // The MD5 of the real id is the id peers see in ADD and REMOVE.
        participant.setAvId(Md5Util.md5(realId));
        participant.setShowName(realId);
        participant.setState(1);
    }

    static RtcCallActivity openCallScreen() {
        return open().get();
    }

    /** The call screen the engine asked for, the user having granted what it asks for. */
    static ActivityController<RtcCallActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the screen is built, so its checks pass without
        // prompting.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This takes the start request off the queue, so each open() needs a new one from the
        // engine.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RtcCallActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the engine's own intent, so it gets the call's extras.
        return Robolectric.buildActivity(RtcCallActivity.class, started).setup();
    }
}
