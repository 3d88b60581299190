/*
 * Log thresholds that Logger2.setLogLevel turns into bit masks.
 */
package com.zs.rtc.sdk.log;

public enum LogLevel{
    NONE, ERROR, WARN,INFO,DEBUG
}
