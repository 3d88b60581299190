/*
 * Groups a name, an XmppService instance and a list of Commodity objects. The getters return the
 * references stored by the setters, and all three stay null until set.
 */
package com.example.bean;

import app.chat.xmpp.XmppService;

import java.util.List;

public class ServerStore {
    private String name;
    private XmppService smack;
    private List<Commodity> commodities;


    public List<Commodity> getCommodities() {
        return commodities;
    }

    public String getName() {
        return name;
    }

    public XmppService getSmack() {
        return smack;
    }

    public void setCommodities(List<Commodity> commodities) {
        this.commodities = commodities;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSmack(XmppService smack) {
        this.smack = smack;
    }
}
