package org.jivesoftware.smack.packet;

/**
 * IQ whose child element carries only the admin flag as a bare number.
 */
public class LoginResult extends IQ {
    private int isAdmin = 0;

    public LoginResult(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsAdmin() {
        return this.isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    @Override
    public String getChildElementXML() {
        // Emits no namespace, so the element is written exactly as "<isAdmin>1</isAdmin>" for
        // isAdmin 1.
        return "<isAdmin>" + this.isAdmin + "</isAdmin>";
    }
}
