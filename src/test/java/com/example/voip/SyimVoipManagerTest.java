package com.example.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrivex.vavbase.VAVManager;
import com.galrivex.voiceandvideo.EngineCalls;
import com.galrivex.vavbase.VavManagerAbs;
import com.galrivex.vavbase.bean.CallInfo;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The intercom engine (SyimVoipManager over com.obtetia.voip.VoipSdk) through its own entry: nothing in the
 * app selects it (SmackServiceImpl's provider names RtcImpl), so the test's provider does, as that one would.
 * A voice call shown: the SDK starts its event channel (NotifyServer, port 10086) and the library joins it;
 * login: the library's "logged in" event makes the engine place the call; the callee is online nowhere (no
 * voice server stands behind the library), so it is not taken; cancelling logs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyimVoipManagerTest {

    @Test
    public void aVoiceCallLogsInPlacesTheCallAndCancels() throws Exception {
        // Naming SyimVoipManager makes the provider's getImplClass select this engine instead of
        // the default RtcImpl. false is the runInBackground answer.
        final VAVManager engine = EngineCalls.startEngine(false, SyimVoipManager.class);
        final List<String> events = new ArrayList<>();
        // The listener is added before login, so the login event is the first one recorded.
        engine.addOnUserStateListener(new VAVManager.OnUserStateListener() {
            @Override
            public void onLoginError(int errorCode, CallInfo callInfo, Exception e) {
                events.add("error " + e);
            }

            @Override
            public void onLogined(CallInfo callInfo) {
                events.add("logged in " + callInfo.getSelf().getAvId());
            }

            @Override
            public void onLogouted(CallInfo callInfo) {
                events.add("logged out");
            }
        });
        CallInfo call = new CallInfo.Builder("", "key", "app", "secret")
                .calling()
                .isVoice()
                .setSelf(self -> {
                    self.setRealId("alice");
                    self.setAvId("alice-av");
                })
                .setResponders(responders -> responders.add(new com.galrivex.vavbase.bean.Participant("bob", "bob-av", null)))
                .build();

        engine.showCallActivity(call);
        // The callable returns null until the condition holds; the assertion expects a non-null
        // result from await.
        assertNotNull("the SDK's event channel is joined by the library", TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engine.sdkPortIsEnable() ? Boolean.TRUE : null;
            }
        }));

        engine.login();
        // No wait here: login is expected to have finished, and to have reported, by the time it
        // returns.
        assertTrue(engine.isLogged());
        assertEquals("logged in alice-av", events.get(0));
        // The call is placed in response to the login event, so the state is polled rather than
        // read once.
        assertNotNull("the library's login event places the call", TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engine.getState() == 4 ? Boolean.TRUE : null;
            }
        }));
        boolean notTaken = false;
        // The callee not taking the call shows only in VavManagerAbs's log; any matching line sets
        // the flag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VavManagerAbs")) {
            notTaken |= item.msg.contains("call result code :-1");
        }
        assertTrue("bob is online nowhere", notTaken);

        // Cancelling also logs out: the engine is no longer logged in, the state goes back to 0,
        // and the last event is the logout.
        engine.cancelCall();
        assertFalse(engine.isLogged());
        assertEquals(0, engine.getState());
        assertEquals("logged out", events.get(events.size() - 1));
    }
}
