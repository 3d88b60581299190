/*
 * Video view that binds its renderer to the shared RtcClient EGL context each time it is attached
 * to a window and releases it on detach, so the same view can be attached again.
 */
package com.zs.rtc.sdk;

import android.content.Context;
import android.util.AttributeSet;

import org.sfhrtc.SurfaceViewRenderer;

public class ZSRtcSurfaceView extends SurfaceViewRenderer {


    public ZSRtcSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init(RtcClient.getInstance(getContext()).eglBase.getEglBaseContext(), null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public ZSRtcSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
