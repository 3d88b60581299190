/*
 * Base for request IQs that carry their own reply timeout and supply a provider for parsing the
 * reply. The inner RequestProvider runs a fixed pull-parsing loop: onStart keeps the parser,
 * createResponseIQ makes the reply object, each start tag goes to onParser or
 * customParserByStartTag, and the end tag named by getEndTag triggers onEnd and returns that
 * object.
 */
package org.jivesoftware.smackx.packet;

import androidx.annotation.CallSuper;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public abstract class RequestIQ extends IQ {
    /**
     * Kept above zero: setTimeout ignores values of zero or less, and getTimeout falls back to
     * 3000 if it ever finds one.
     */
    private int packetReplyTimeout = 3000;

    public RequestIQ() {
    }

    public abstract String getElement();

    public abstract String getNamespace();

    public int getTimeout() {
        if (this.packetReplyTimeout <= 0) {
            this.packetReplyTimeout = 3000;
        }

        return this.packetReplyTimeout;
    }

    public void setTimeout(int packetReplyTimeout) {
        if (packetReplyTimeout > 0) {
            this.packetReplyTimeout = packetReplyTimeout;
        }

    }

    public abstract IQProvider getProvider();

    /**
     * Not static, so each provider must be created through an instance of a RequestIQ subclass.
     */
    public abstract class RequestProvider<T extends IQ> implements IQProvider {
        private XmlPullParser parser;
        private T iq;

        protected RequestProvider() {
        }

        public T getIQ() {
            return this.iq;
        }

        public String getAttributeValue(String namespace, String name) {
            // Works only between onStart and onEnd, since onEnd clears the stored parser.
            return this.parser.getAttributeValue(namespace, name);
        }

        public String getAttributeValue(String name) {
            return this.parser.getAttributeValue("", name);
        }

        public abstract String getEndTag();

        protected boolean autoParser() {
            return true;
        }

        @CallSuper
        protected void onStart(XmlPullParser parser) {
            this.parser = parser;
        }

        public abstract T createResponseIQ();

        public IQ parseIQ(XmlPullParser parser) throws Exception {
            this.onStart(parser);
            this.iq = this.createResponseIQ();

            while(true) {
                int eventType = parser.next();
                String name = parser.getName();
                // 2 = START_TAG, 3 = END_TAG
                if (eventType == 2) {
                    if (this.autoParser()) {
                        // nextText reads a text-only element and leaves the parser on its end tag;
                        // an element with child elements makes it throw, so subclasses override
                        // autoParser to return false for those.
                        this.onParser(name, parser.nextText());
                    } else {
                        this.customParserByStartTag(parser);
                    }
                } else if (eventType == 3 && this.getEndTag().equals(name)) {
                    this.onEnd();
                    return this.getIQ();
                }
            }
        }

        public void customParserByStartTag(XmlPullParser parser) {
        }

        @CallSuper
        protected void onEnd() {
            this.parser = null;
        }

        public void onParser(String tag, String data) {
        }
    }
}
