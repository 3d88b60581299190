/*
 * Maps each push platform to an app id string; subclasses add entries through addPushAppInfo, and
 * getAppId returns null for a platform never added.
 */
package com.huawei.hms;

import java.util.HashMap;
import java.util.Map;

public abstract class AppInfo {
    private Map<PushPlatform, String> appInfoInPushPlatform = new HashMap<>(PushPlatform.values().length);

    protected abstract void initAppInfo();

    public String getAppId(PushPlatform pushPlatform) {
        return (String) this.appInfoInPushPlatform.get(pushPlatform);
    }

    public boolean hasPushPushPlatform(PushPlatform pushPlatform) {
        return this.appInfoInPushPlatform.containsKey(pushPlatform);
    }

    /**
     * The first registration wins: a second call for the same platform keeps the stored id and
     * returns false.
     */
    protected boolean addPushAppInfo(PushPlatform pushPlatform, String str) {
        if (hasPushPushPlatform(pushPlatform)) {
            return false;
        }
        this.appInfoInPushPlatform.put(pushPlatform, str);
        return true;
    }
}
