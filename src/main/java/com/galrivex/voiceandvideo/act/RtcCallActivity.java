/*
 * Call screen built on VavActivity that names RtcImpl as its manager class, asks for the default
 * UI, and in init logs the manager in when its state reads 0.
 */
package com.galrivex.voiceandvideo.act;

import android.os.Bundle;

import com.galrivex.vavbase.VavManagerAbs;
import com.galrivex.vavbase.ui.VavActivity;
import com.galrivex.voiceandvideo.RtcImpl;

public class RtcCallActivity extends VavActivity {
    @Override
    protected Class<? extends VavManagerAbs> getManagerImplClass() {
        return RtcImpl.class;
    }

    @Override
    protected void init() {
        // Any nonzero state skips the login call, so init does nothing in that case.
        if (mVavManager.getState() == 0) {
            mVavManager.login();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean useDefaultUI() {
        return true;
    }
}
