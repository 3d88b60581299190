/*
 * Carries a message's mime_type string as a Smack packet extension. set attaches one, toXML writes
 * it out, and Provider rebuilds it from the element's text. get looks it up by element name and
 * namespace. get only yields a value when the stored extension object is a MimeType, as made by
 * set or by Provider.
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The mime_type a message carries ("rtc/call_voice", "inform/cloud", ...), written as
 * {@code <mime_type xmlns="com:im:mime">rtc/call_voice</mime_type>}; stands for the patched Smack's
 * Message.setMime_type/getMime_type.
 */
public class MimeType implements PacketExtension {
    public static final String ELEMENT = "mime_type";
    public static final String NAMESPACE = "com:im:mime";
    private final String value;

    public MimeType(String value) {
        this.value = value;
    }

    public static void set(Packet packet, String mimeType) {
        packet.addExtension(new MimeType(mimeType));
    }

    /** The packet's mime_type, or null when it carries none. */
    public static String get(Packet packet) {
        PacketExtension extension = packet.getExtension(ELEMENT, NAMESPACE);
        // Returns null both when the packet has no such element and when it holds some other
        // extension class under that name.
        return extension instanceof MimeType ? ((MimeType) extension).value : null;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String toXML() {
        // The value is XML-escaped, so a mime type containing characters such as < or & cannot
        // break the stanza; "a<b" is written as "a&lt;b".
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">" + StringUtils.escapeForXML(value) + "</" + ELEMENT + ">";
    }

    public static class Provider implements PacketExtensionProvider {
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // nextText reads the element's text and leaves the parser on the closing mime_type
            // tag.
            return new MimeType(parser.nextText());
        }
    }
}
