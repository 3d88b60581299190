/*
 * Models a filter extension element in the vcard-temp-filter namespace that carries a user token,
 * plus room, node, item and group-list data held in memory. Only the token reaches the XML:
 * getChildElementXML and toXML each wrap it in a filter element and give the same string, while
 * the other fields are only set and read through their accessors.
 */
package org.jivesoftware.smackx.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.PacketExtension;

public class FilterIQ implements PacketExtension {
    public static final String ELEMENT = "filter";
    public static final String NAMESPACE = "vcard-temp-filter";
    private String node;
    private String belongrRoom;
    private String userToken;
    private String boby;
    private List<String> glist;
    /**
     * Copy-on-write list, so an iterator handed out by getItems keeps the contents as of its
     * creation even if items are added later.
     */
    private final List<DiscoverItems.Item> items = new CopyOnWriteArrayList();

    public FilterIQ() {
    }

    public String getBelongrRoom() {
        return this.belongrRoom;
    }

    public void setBelongrRoom(String belongrRoom) {
        this.belongrRoom = belongrRoom;
    }

    public String getNode() {
        return this.node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public Iterator<DiscoverItems.Item> getItems() {
        synchronized(this.items) {
            // The unmodifiable wrapper makes remove on the returned iterator throw
            // UnsupportedOperationException.
            return Collections.unmodifiableList(this.items).iterator();
        }
    }

    public void addItem(DiscoverItems.Item item) {
        synchronized(this.items) {
            this.items.add(item);
        }
    }

    public ArrayList<String> getGroupList() {
        // Null until addGroupList first runs; the cast holds because that method creates the list
        // as an ArrayList.
        return (ArrayList)this.glist;
    }

    public void addGroupList(String user) {
        if (this.glist == null) {
            this.glist = new ArrayList();
        }

        this.glist.add(user);
    }

    public String getUserToken() {
        return this.userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setBoby(String boby) {
        this.boby = boby;
    }

    public String getBoby() {
        // The boby field set above is not read; the body is rebuilt from userToken alone and is an
        // empty string when the token is null.
        StringBuilder stringBuilder = new StringBuilder();
        if (this.userToken != null) {
            stringBuilder.append("<userToken>");
            stringBuilder.append(this.userToken);
            stringBuilder.append("</userToken>");
        }

        return stringBuilder.toString();
    }

    public String getChildElementXML() {
        return "<filter xmlns=\"vcard-temp-filter\">" + this.getBoby() + "</filter>";
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(this.getElementName()).append(" xmlns=\"").append(this.getNamespace()).append("\">");
        if (this.getUserToken() != null) {
            buf.append("<userToken>");
            buf.append(this.getUserToken());
            buf.append("</userToken>");
        }

        buf.append("</").append(this.getElementName()).append(">");
        return buf.toString();
    }

    public String getElementName() {
        return "filter";
    }

    public String getNamespace() {
        return "vcard-temp-filter";
    }
}
