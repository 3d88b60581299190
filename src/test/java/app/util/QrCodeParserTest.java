package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.bean.CodeInfo;
import com.example.bean.ServerInfo;
import com.example.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.xmpp.error.CodeParseException;

/** Reading the codes that the login and invitation screens scan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeParserTest {

    /** The job: a login code (action 2) names the server, its key, the user and the main-account flag. */
    @Test
    public void readsLoginCode() throws Exception {
        // Fields are separated by "/": prefix, a number, action 2, then host and ports joined by
        // "@", then key, user name and the flag "1" that makes isMainServer true.
        CodeInfo info = QrCodeParser.parseQrCode("SXT/1/2/localhost@5222@7777@9090/sxt-local-1,k/alice/1");

        assertTrue(info.available());
        assertEquals(2, info.getAction());
        User user = info.getUser();
        assertEquals("alice", user.getUserName());
        assertTrue(user.isMainServer());
        ServerInfo server = user.getServerInfo();
        assertEquals("localhost", server.getServerUrl());
        assertEquals(5222, server.getP5222());
        assertEquals("sxt-local-1,k", server.getKey());
    }

    /** Codes the app writes are enciphered (QR_CODE_ENCRYPT); the parser deciphers them with the same key. */
    @Test
    public void readsEncipheredInvitationWrittenByCodeInfo() throws Exception {
        ServerInfo server = new ServerInfo("localhost", 5222, 7777, 9090);
        CodeInfo written = new CodeInfo.InvitationCodeBuilder()
                .serverInfo(server).key("sxt-local-1,k").regCode("R42").nickName("bob").build();
        String content = written.getContent();
        // Enciphered content does not begin with the plain "SXT" prefix.
        assertFalse(content.startsWith("SXT"));

        CodeInfo read = QrCodeParser.parseQrCode(content);

        assertEquals(1, read.getAction());
        assertEquals("R42", read.getInvitationCode());
        assertEquals("bob", read.getUser().getNickName());
        assertEquals(7777, read.getUser().getServerInfo().getP7777());
    }

    /** A short or undecipherable code is not readable; a non-numeric action is a parse error. */
    @Test
    public void unreadableAndMalformedCodes() throws Exception {
        // Too few fields yields an unavailable CodeInfo rather than an exception.
        assertFalse(QrCodeParser.parseQrCode("SXT/1/2").available());
        assertFalse(QrCodeParser.parseQrCode("not a code").available());
        try {
            // The field after "SXT" is not numeric. An AssertionError thrown here is not caught by
            // the catch below, so a missing exception fails the test.
            QrCodeParser.parseQrCode("SXT/x/2/localhost@5222@7777@9090/k/alice/1");
            throw new AssertionError("expected CodeParseException");
        } catch (CodeParseException expected) {
        }
    }
}
