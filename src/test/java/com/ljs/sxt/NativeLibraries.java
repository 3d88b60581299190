package com.ljs.sxt;

import com.obtetia.voip.VoipSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import libvoip.LibVoip;

/**
 * The host's part for the app's native library (an APK's lib/): VoipSdk's System.loadLibrary("voip")
 * finds nothing on this JVM, so its native methods are bound to libvoip.LibVoip (stubs/java), the
 * stand-in for libvoip.so. Registered for every run in robolectric.properties.
 */
@Implements(VoipSdk.class)
public class NativeLibraries {

    /**
     * Robolectric runs this in place of VoipSdk's static initializer, so its
     * System.loadLibrary("voip") never runs and loading the class throws no UnsatisfiedLinkError
     * on the JVM.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // the class's System.loadLibrary("voip"): the stand-in needs no loading
    }

    /**
     * Each native method forwards its arguments unchanged to LibVoip's static method of the same
     * name. No instance is passed, so calls from every VoipSdk object reach the same static
     * methods.
     */
    @Implementation
    protected void init(String ip, int port, String path) {
        LibVoip.init(ip, port, path);
    }

    @Implementation
    protected void deliverAudioData(byte[] buf, int offset, int size) {
        LibVoip.deliverAudioData(buf, offset, size);
    }

    @Implementation
    protected void startSession() {
        LibVoip.startSession();
    }

    @Implementation
    protected void endSession() {
        LibVoip.endSession();
    }

    @Implementation
    protected void login(String userId, String userName) {
        LibVoip.login(userId, userName);
    }

    @Implementation
    protected void logout() {
        LibVoip.logout();
    }

    @Implementation
    protected void updateUserList() {
        LibVoip.updateUserList();
    }

    @Implementation
    protected void destroy() {
        LibVoip.destroy();
    }

    /**
     * LibVoip's return value is handed back as VoipSdk's own result.
     */
    @Implementation
    protected int voiceCall(String callUserId) {
        return LibVoip.voiceCall(callUserId);
    }

    @Implementation
    protected void rejectCall() {
        LibVoip.rejectCall();
    }

    @Implementation
    protected void cancelCall() {
        LibVoip.cancelCall();
    }

    @Implementation
    protected void agreeCall() {
        LibVoip.agreeCall();
    }

    @Implementation
    protected void quitVoiceCall() {
        LibVoip.quitVoiceCall();
    }

    @Implementation
    protected void statusReport(int state) {
        LibVoip.statusReport(state);
    }
}
