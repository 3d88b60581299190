/*
 * Single method declared to return a CaptureResolution for video capture.
 */
package com.zs.rtc.sdk.config;

public class VideoQualityProvider {
    public CaptureResolution getVideoQuality() {
        throw null;
    }
}
