/*
 * Fills a TestrrIQ from a reply element by reading each child element's text and routing it by
 * name. Single-value children go to setters. List children (glist, blackList, stopFriends, ulist,
 * item) call an add method once per occurrence. Child names it does not know are read and ignored.
 * Parsing returns when the end tag named TestrrIQ.ELEMENT is reached.
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a group reply ({@code <group xmlns="com:im:group">} with flat text children; list fields repeat
 * their element) into a TestrrIQ.
 */
public class TestrrIQProvider implements IQProvider {
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        TestrrIQ iq = new TestrrIQ();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // nextText consumes the child through its own end tag and throws
                // XmlPullParserException if the child contains nested elements; because child end
                // tags are consumed here, only the outer end tag reaches the check below.
                String text = parser.nextText();
                if ("imei".equals(name)) {
                    iq.setImei(text);
                } else if ("userCount".equals(name)) {
                    // An empty userCount gives 0, and surrounding whitespace is trimmed, so " 12 "
                    // gives 12; any non-numeric text throws NumberFormatException out of parseIQ.
                    iq.setUserCount(text.isEmpty() ? 0 : Integer.parseInt(text.trim()));
                } else if ("pluginVersion".equals(name)) {
                    iq.setPluginVersion(text);
                } else if ("cloudname".equals(name)) {
                    iq.setCloudname(text);
                } else if ("clouduserlist".equals(name)) {
                    iq.setClouduserlist(text);
                } else if ("controls".equals(name)) {
                    iq.setControls(text);
                } else if ("needClearTime".equals(name)) {
                    iq.setNeedClearTime(text);
                } else if ("glist".equals(name)) {
                    iq.addGroupList(text);
                } else if ("blackList".equals(name)) {
                    iq.addBlackList(text);
                } else if ("stopFriends".equals(name)) {
                    iq.addStopFriends(text);
                } else if ("ulist".equals(name)) {
                    iq.addHeadChangeUserList(text);
                } else if ("item".equals(name)) {
                    // Each item's text is passed to DiscoverItems.Item as that item's entity id.
                    iq.addItem(new DiscoverItems.Item(text));
                }
            } else if (eventType == XmlPullParser.END_TAG && TestrrIQ.ELEMENT.equals(parser.getName())) {
                return iq;
            }
        }
    }
}
