/*
 * Callbacks reporting an integer state, overall and per stream id.
 */
package com.zs.rtc.sdk.callback;

public interface AudioVolumeListener {
    void onStateChanged(int state);

    void onStreamStateChanged(String streamId, int state);
}
