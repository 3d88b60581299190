/*
 * Push services that an app id can be tied to, with NONE for no service.
 */
package com.huawei.hms;

public enum PushPlatform {
    NONE,
    HUAWEI,
    XIAOMI,
    JPUSH,
    YOUMENG,
    GETUI,
    BAIDU,
    ALIBABA,
    XINGE,
    OPPO
}
