package com.zs.rtc.sdk.broadcast;

/**
 * Told by AudioManagerBroadcastReceiver of each change it routes audio for: a phone call starting
 * or ending, a wired headset plugged or unplugged, a Bluetooth headset connected or disconnected.
 */
public interface AudioRouteListener {
    /**
     * No callback carries an argument; each only names which change happened.
     */
    void onPhoneCallStarted();

    void onPhoneCallEnded();

    void onHeadsetPlugged();

    void onHeadsetUnplugged();

    void onBluetoothConnected();

    void onBluetoothDisconnected();
}
