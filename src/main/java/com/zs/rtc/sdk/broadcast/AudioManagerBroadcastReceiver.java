/*
 * Listens for phone-call, wired-headset and Bluetooth-headset broadcasts, switches the audio route
 * through a shared AudioManager, and reports each event to an optional AudioRouteListener.
 * onReceive takes the AudioManager from the first Context it sees, then branches on the intent
 * action. The private helpers set communication mode and turn Bluetooth SCO and the speaker on or
 * off. Where a route change is made, it happens before the listener is told, so the callback runs
 * with the new route already set.
 */
package com.zs.rtc.sdk.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AudioManagerBroadcastReceiver extends BroadcastReceiver {
    private AudioRouteListener listener;
    /**
     * Static, so every receiver instance shares one AudioManager; the three route helpers use it
     * without a null check and are only reached after onReceive has filled it.
     */
    private static AudioManager audioManager;
    private boolean ignoreNextHeadsetEvent;//为 true 时忽略下一次耳机插拔广播

    /**
     * May stay null: every callback site checks for null, so without a listener the route changes
     * still happen.
     */
    public void setListener(AudioRouteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            if (listener != null) {
                listener.onPhoneCallStarted();
            }
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int callState = telMgr.getCallState();
            // The state comes from TelephonyManager, not from the intent extras. IDLE reports the
            // call ended, OFFHOOK and RINGING both report it started, and any other value does
            // nothing; no audio route is changed for calls.
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE: {//通话结束
                    if (listener != null) {
                        listener.onPhoneCallEnded();
                    }
                }
                break;
                // No break here, so OFFHOOK runs the RINGING branch.
                case TelephonyManager.CALL_STATE_OFFHOOK://来电 就是响铃之后 接通后的状态
                case TelephonyManager.CALL_STATE_RINGING:{
                    if (listener != null) {
                        listener.onPhoneCallStarted();
                    }
                }
                break;
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // Swallows exactly one headset broadcast: the flag is cleared and neither routing nor
            // the listener is touched.
            if (ignoreNextHeadsetEvent) {
                ignoreNextHeadsetEvent = false;
                return;
            }
            // An intent without "state" is ignored; state 0 routes to the earpiece, 1 stops
            // Bluetooth SCO, and any other value does nothing.
            if (intent.hasExtra("state")) {
                //耳机拔出
                if (intent.getIntExtra("state", 0) == 0) {
                    routeToEarpiece();
                    if (listener != null) {
                        listener.onHeadsetUnplugged();
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    disableBluetoothSco();
                    if (listener != null) {
                        listener.onHeadsetPlugged();
                    }
                }
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The route follows the connection state carried in the intent, together with the
            // adapter's own state.
            int headsetState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothAdapter.ERROR);
            // A missing EXTRA_STATE reads as BluetoothAdapter.ERROR, which is neither connected
            // nor disconnected, so then only an adapter that is turning off or off leads to the
            // earpiece; in-between states such as connecting change nothing.
            if (BluetoothHeadset.STATE_CONNECTED == headsetState &&
                    (BluetoothAdapter.STATE_TURNING_ON == adapter.getState() ||
                    BluetoothAdapter.STATE_ON == adapter.getState())) {
                enableBluetoothSco();
                if (listener != null) {
                    listener.onBluetoothConnected();
                }
            } else if (BluetoothHeadset.STATE_DISCONNECTED == headsetState ||
                    BluetoothAdapter.STATE_TURNING_OFF == adapter.getState() ||
                    BluetoothAdapter.STATE_OFF == adapter.getState()) {
                routeToEarpiece();
                if (listener!= null){
                    listener.onBluetoothDisconnected();
                }
            }
        }
    }
    /**
     * Marks SCO on and starts the SCO link with the speaker off, which sends call audio to the
     * Bluetooth headset.
     */
    private void enableBluetoothSco() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Mirror of enableBluetoothSco: SCO is stopped and the speaker stays off, leaving output to
     * the wired headset.
     */
    private void disableBluetoothSco() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * MODE_IN_COMMUNICATION exists from API 11, so older devices fall back to MODE_IN_CALL; the
     * speaker is forced off in both cases.
     */
    private void routeToEarpiece() {
        if (Build.VERSION.SDK_INT >= 11) {//≥11
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {//<11
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        audioManager.setSpeakerphoneOn(false);
    }

}
