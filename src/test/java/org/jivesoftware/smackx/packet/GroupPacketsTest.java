package org.jivesoftware.smackx.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.LoginResult;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/** The app's packets as Smack 3.2.1 reads them through META-INF/smack.providers. */
public class GroupPacketsTest {

    private static XmlPullParser parserAt(String xml) throws Exception {
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        parser.next();
        return parser;
    }

    @Test
    public void mimeTypeSurvivesTheWire() throws Exception {
        Message message = new Message("bob@localhost", Message.Type.chat);
        MimeType.set(message, "rtc/call_voice");
        message.setBody("x");
        Message read = (Message) PacketParserUtils.parseMessage(parserAt(message.toXML()));
        assertEquals("rtc/call_voice", MimeType.get(read));
    }

    @Test
    public void groupReplyFillsTheLists() throws Exception {
        IQ iq = PacketParserUtils.parseIQ(parserAt("<iq type='result' id='g1'><group xmlns='com:im:group'>"
                + "<imei>sxt-local-1</imei><userCount>3</userCount><cloudname>c</cloudname>"
                + "<glist>r1@conference.localhost</glist><glist>r2@conference.localhost</glist>"
                + "<blackList>eve@localhost</blackList></group></iq>"), null);
        TestrrIQ group = (TestrrIQ) iq;
        assertEquals("sxt-local-1", group.getImei());
        assertEquals(2, group.getGroupList().size());
        assertEquals("eve@localhost", group.getBlackList().get(0));
    }

    @Test
    public void adminReplyIsReadAsLoginResult() throws Exception {
        IQ iq = PacketParserUtils.parseIQ(parserAt("<iq xmlns='jabber:client' type='result' id='a1'><isAdmin>1</isAdmin></iq>"), null);
        assertTrue(iq instanceof LoginResult);
        assertEquals(1, ((LoginResult) iq).getIsAdmin());
    }
}
