/*
 * Simulates a reboot through the boot broadcast and checks which service it asks to start. The
 * first test recreates a prior run on one service instance, registering, logging in, storing the
 * user and logging in to the mall, then disconnects and destroys that instance. After the boot,
 * the started service must log the stored account in again by itself. The second test starts from
 * an empty user table and expects no service to be started.
 */
package com.example.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.shsy.syimpro.service.SxtService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.chat.xmpp.XmppService;
import app.util.VersionManager;
import app.xmpp.error.ErrorCodes;

/** After a boot the chat service comes back for a device with an account, and logs it in; without one nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Before
    public void termsAgreed() {
        // Terms are marked agreed and users cleared before each test, so the two tests differ only
        // in whether an account is stored.
        VersionManager.getInstance(RuntimeEnvironment.getApplication()).setAgreed(true);
        UserUtil.deleteAllUsers();
    }

    /**
     * Sends the broadcast, then runs the main looper until idle so the receiver has handled it
     * before the test looks for a started service.
     */
    private static void boot() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheChatServiceWhichLogsIn() throws Exception {
        // an earlier run: registered, logged in and stored, signed in to the store; then the phone went off
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        User me = new User("boot" + System.nanoTime(), "secret", info);
        ServiceController<SxtService> earlier = Robolectric.buildService(SxtService.class).create();
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, earlier.get().register(me, false, null).getCode());
        assertEquals(success, earlier.get().login(me).getCode());
        UserUtil.saveUserInfoToDB(me);
        Mall.logIn(earlier.get(), Mall.newPhone()); // the mall login, with the code the stand-in sent
        // Disconnecting and destroying the earlier instance leaves only the stored data, so any
        // later login must come from the boot path.
        earlier.get().getChatSession(info.getServerId()).disconnectAll();
        earlier.destroy();

        boot();
        SxtService started = (SxtService) AndroidHost.startRequestedService();
        assertNotNull("the boot started the chat service", started);
        XmppService session = null;
        // At most 100 rounds of 100 ms of looper time plus a 50 ms real sleep, about five seconds
        // of wall time; the loop stops as soon as the session reports a login.
        for (int i = 0; i < 100 && (session == null || !session.isLogined()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            session = started.getChatSession(info.getServerId());
        }
        assertNotNull(session);
        assertTrue("the stored account is logged in", session.isLogined());
        assertEquals(me.getJid(), session.getCurrentUser().getJid());
    }

    @Test
    public void bootWithoutAccountsStartsNothing() throws Exception {
        boot();
        assertNull(AndroidHost.startRequestedService());
    }
}
