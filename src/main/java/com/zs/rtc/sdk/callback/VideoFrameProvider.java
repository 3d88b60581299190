/*
 * Supplies video frames: fills one, returns its bytes, hears capture stop.
 */
package com.zs.rtc.sdk.callback;

import com.zs.rtc.sdk.video.VideoFrame;

public interface VideoFrameProvider {
    void onCapturerStopped();

    int fillFrame(VideoFrame videoFrame);

    byte[] getFrameData(VideoFrame videoFrame);

}
