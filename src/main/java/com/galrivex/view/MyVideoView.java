/*
 * A VideoView whose setVideoURI first hands the URI to the platform view and then installs the
 * socket factory and hostname verifier from SslUtil as the HttpsURLConnection defaults; the four
 * constructors only forward to the matching VideoView constructors.
 */
package com.galrivex.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.galrivex.SslUtil;

import javax.net.ssl.HttpsURLConnection;

public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVideoURI(Uri videoURI) {
        super.setVideoURI(videoURI);
        try {
            // These setters are static, so they change the defaults for every HttpsURLConnection
            // created later in the process, not only this view; a failure is printed and swallowed
            // after the URI has already been set.
            HttpsURLConnection.setDefaultSSLSocketFactory(SslUtil.getSslSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new SslUtil.SslHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
