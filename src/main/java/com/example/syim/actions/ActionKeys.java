/*
 * Supplies two fixed intent action strings: one for a network check and one for a click on an
 * update notification.
 */
package com.example.syim.actions;

public class ActionKeys {


    public static String getCheckNetworkAction() {
        return "com.ljs.sxt.check_network";
    }

    public static String getUpdateNotifyClickAction() {
        return "com.ljs.sxt.update.download.notify.click.action";
    }
}
