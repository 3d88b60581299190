/*
 * Package-private renderer view that binds to the shared RtcClient EGL context as soon as it is
 * constructed, whichever constructor is used.
 */
package com.zs.rtc.sdk;

import android.content.Context;
import android.util.AttributeSet;

import org.sfhrtc.SurfaceViewRenderer;

class ZSSurfaceView extends SurfaceViewRenderer {

    public ZSSurfaceView(Context context) {
        super(context);
        init(RtcClient.getInstance(getContext()).eglBase.getEglBaseContext(), null);
    }

    public ZSSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(RtcClient.getInstance(getContext()).eglBase.getEglBaseContext(), null);
    }

}
