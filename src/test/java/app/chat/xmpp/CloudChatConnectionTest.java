/*
 * Runs under Robolectric against local servers that a script starts once before the tests; a
 * non-zero exit of that script fails setup. The test registers a fresh user and logs in. It then
 * checks the device id taken from the server key, and checks that a wrong password gives
 * PASSWORD_MISMATCHING.
 */
package app.chat.xmpp;

import static org.junit.Assert.assertEquals;

import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.shsy.syimpro.service.SxtService;

import app.xmpp.error.ErrorCodes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A session of the service registers and logs in on the prosody stand-in; a wrong password is the app's own error. */
@RunWith(RobolectricTestRunner.class)
public class CloudChatConnectionTest {

    @BeforeClass
    public static void startServers() throws Exception {
        assertEquals(0, new ProcessBuilder("stubs/start-servers").inheritIO().start().waitFor());
    }

    @Test
    public void registersLogsInAndRefusesAWrongPassword() throws Exception {
        SxtService service = Robolectric.setupService(SxtService.class);
        ServerInfo server = new ServerInfo("localhost", 5222, 7777, 9090);
        // The part of the key before the comma is what getDeviceId is expected to return below.
        server.setKey("sxt-local-1,x");
        // The name changes on each run so the same server accepts a new registration; a nanoTime
        // of 1234567890123 gives "cc90123".
        String name = "cc" + System.nanoTime() % 100000;
        CloudChatConnection session = new CloudChatConnection(service, new User(name, "secret", server));
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, session.register(name, "secret", false, null, null, null).getCode());
        assertEquals(success, session.login().getCode());
        assertEquals("sxt-local-1", session.getDeviceId());
        // Same name and server but a different password, used after the account exists so the
        // login reaches the password check.
        CloudChatConnection wrong = new CloudChatConnection(service, new User(name, "bad", server));
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.PASSWORD_MISMATCHING), wrong.login().getCode());
    }
}
