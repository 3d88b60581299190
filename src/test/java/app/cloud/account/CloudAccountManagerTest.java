/*
 * Runs the private-cloud login against a local HTTP server that answers the user-info call and
 * checks what a login leaves behind. A correct password must store the Android account with its
 * display name and set cloud state 3. A wrong one must end in state 4, reported to a listener. The
 * server, the service and CloudAccountManager.init are set up before each test, and the server is
 * stopped after it.
 */
package app.cloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.brivivel.android.MainApp;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.galrivex.CloudBridge;
import com.norsalor.common.account.AccountStore;
import com.shsy.syimpro.service.SxtService;
import com.sun.net.httpserver.HttpServer;

import app.chat.xmpp.CloudChatConnection;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Credentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The private-cloud login: the cloud name and XMPP password are checked against the file-sync server's
 * user-info call; success stores the Android account, wrong credentials leave the cloud state failed (4).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountManagerTest {
    private HttpServer fileSyncServer;
    private SxtService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 leaves the system default.
        fileSyncServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fileSyncServer.createContext("/ocs/v1.php/cloud/user", exchange -> {
            // Only a Basic header built from bob and secret counts as known, so a session made
            // with the password "bad" gets 401.
            boolean known = Credentials.basic("bob", "secret").equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "{\"ocs\":{\"data\":{\"id\":\"bob\",\"display-name\":\"Bob\"}}}".getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, so a 401 is sent empty and a
            // 200 carries the JSON with its exact byte length.
            exchange.sendResponseHeaders(known ? 200 : 401, known ? body.length : -1);
            if (known) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        fileSyncServer.start();
        service = Robolectric.setupService(SxtService.class);
        // init gets the created service before any getInstance call in the test.
        CloudAccountManager.init(service);
    }

    @After
    public void tearDown() {
        fileSyncServer.stop(0);
    }

    private CloudChatConnection session(String password) {
        ServerInfo server = new ServerInfo("localhost", 5222, 7777, 9090);
        server.setKey("sxt-local-1,x");
        final String url = "http://127.0.0.1:" + fileSyncServer.getAddress().getPort();
        // The overrides send the cloud calls to the local server and fix the cloud name to the one
        // the server accepts.
        return new CloudChatConnection(service, new User("bob", password, server)) {
            @Override
            public String buildCloudUrl() {
                return url;
            }

            @Override
            public String getCloudName() {
                return "bob";
            }
        };
    }

    /**
     * Polls up to 100 times at 50 ms each (about 5 s), idling the main looper so callbacks posted
     * there run; on timeout it returns quietly and the caller's assertion reports the failure.
     */
    private static void waitFor(AtomicBoolean done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginStoresTheAccountAndWrongPasswordFails() throws Exception {
        CloudChatConnection conn = session("secret");
        final AtomicBoolean success = new AtomicBoolean();
        CloudAccountManager.getInstance().performLogin(conn, new CloudBridge.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                success.set(true);
            }

            @Override
            public void onLoginFailure() {
            }
        });
        waitFor(success);
        assertTrue(success.get());
        // State 3 is what a successful login must leave on the connection.
        assertEquals(3, conn.getCloudState());
        Account account = new Account("bob@127.0.0.1:" + fileSyncServer.getAddress().getPort(), MainApp.getAccountType(service));
        assertTrue(AccountStore.fromContext(service).exists(account));
        assertEquals("Bob", AccountManager.get(service).getUserData(account, "oc_display_name"));

        final CloudChatConnection wrong = session("bad");
        final AtomicBoolean failed = new AtomicBoolean();
        // The listener key is the server host and XMPP port joined by @, and it flags only status
        // 4.
        CloudAccountManager.getInstance().addListener("localhost@5222", (serverId, status) -> failed.set(status == 4));
        // With a null callback the failure can be seen only through the listener registered above.
        CloudAccountManager.getInstance().performLogin(wrong, null);
        waitFor(failed);
        assertEquals(4, wrong.getCloudState());
    }
}
