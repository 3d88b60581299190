package com.zs.rtc.sdk.callback;

/**
 * Used to mark but no actual meaning
 *
 *
 * 标记但没有实际意义
 */
public interface RtcEventMarker {
}
