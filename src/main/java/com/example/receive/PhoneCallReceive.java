/*
 * Forwards phone call events to the phone-state listener of the running SmackServiceImpl instance.
 * An outgoing-call broadcast passes the dialled number to onOutCall. A phone-state broadcast is
 * mapped, through the call state TelephonyManager reports, to onRinging, onOffHook or onIdle.
 */
package com.example.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.example.service.smack.SmackServiceImpl;

/**
 * 处理 语音通话 电话状态改变 逻辑
 */
public class PhoneCallReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmackServiceImpl service = SmackServiceImpl.getInstance();
        // With no service instance the broadcast is dropped, because there is no listener to tell.
        if (service == null) return;

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            service.getPhoneStateListener().onOutCall(phone);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            // The incoming-number extra can be absent, and its value is passed on as it is, null
            // included.
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The switch reads the call state from TelephonyManager at the moment of receipt, not
            // from a state extra in the intent.
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING://电话来了
                    service.getPhoneStateListener().onRinging(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://接通电话
                    service.getPhoneStateListener().onOffHook(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE://电话结束
                    service.getPhoneStateListener().onIdle(incomingNumber);
                    break;
            }
        }
    }
}
