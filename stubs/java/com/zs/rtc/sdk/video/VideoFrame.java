package com.zs.rtc.sdk.video;

/**
 * Stand-in for the RTC SDK's video frame (its video module, com.zs.rtc.sdk.video, can't be had).
 * The app only passes frames along (callback.SessionBase, callback.VideoFrameProvider) and calls
 * none of their members, so the stand-in has none.
 */
public class VideoFrame {
}
