/*
 * Abstract base holding a VideoFrame, with hooks to attach or update one.
 */
package com.zs.rtc.sdk.callback;

import com.zs.rtc.sdk.video.VideoFrame;

public abstract class SessionBase {
    public VideoFrame session;

    public abstract void attachSession(VideoFrame frame);

    public abstract void updateSession(VideoFrame frame, boolean enabled);
}
