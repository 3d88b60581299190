/*
 * Carries a message's action, push id, version, content and extras as strings, with no parsing or
 * checks. PATCHES_UPDATE gives the action value "PU" to compare with getAction.
 */
package com.example.bean;

public class PatchMessage {
    public static final String PATCHES_UPDATE = "PU";
    private String action;
    private String pushId;
    private String version;
    private String content;
    private String extras;

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getExtras() {
        return extras;
    }

    public String getPushId() {
        return pushId;
    }

    public String getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
