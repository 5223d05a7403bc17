/*
 * Turns PHONE_STATE broadcasts into a small phone-call state machine and passes the ringing and
 * off-hook moments to registered observers. Each broadcast reaches a receiver instance created for
 * it, which forwards to the process-wide singleton, so the state and observer list live in one
 * place across broadcasts. Observers receive TelephonyManager call-state codes. Going back to idle
 * only resets the state and notifies no one.
 */
package com.galmenix.android.sdk.module.video.avchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.netease.nimlib.sdk.Observer;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the phone's call state from the PHONE_STATE broadcast (declared in the manifest) and
 * tells the registered observers when a local phone call starts, so a video call is hung up.
 */
public class PhoneCallStateObserver extends BroadcastReceiver {
    public enum PhoneCallStateEnum {
        IDLE, INCOMING_CALL, DIALING_OUT, DIALING_IN
    }

    private static PhoneCallStateObserver instance;
    private PhoneCallStateEnum mState = PhoneCallStateEnum.IDLE;
    private final List<Observer<Integer>> mAutoHangUpObservers = new ArrayList<>();

    public static PhoneCallStateObserver getInstance() {
        synchronized (PhoneCallStateObserver.class) {
            // Lazy creation under the class lock, so concurrent first calls share one instance.
            if (instance == null) instance = new PhoneCallStateObserver();
            return instance;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        getInstance().onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
    }

    private void onCallStateChanged(String state) {
        Logger.d("phone state " + state);
        int callState;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            mState = PhoneCallStateEnum.INCOMING_CALL;
            callState = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Off-hook right after ringing becomes DIALING_IN (an answered call); off-hook from
            // any other state becomes DIALING_OUT.
            mState = mState == PhoneCallStateEnum.INCOMING_CALL ? PhoneCallStateEnum.DIALING_IN : PhoneCallStateEnum.DIALING_OUT;
            callState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else {
            mState = PhoneCallStateEnum.IDLE;
            return;
        }
        // Iterates over a copy so an observer can unregister itself inside onEvent without
        // breaking the loop.
        for (Observer<Integer> observer : new ArrayList<>(mAutoHangUpObservers)) {
            observer.onEvent(callState);
        }
    }

    public PhoneCallStateEnum getPhoneCallState() {
        return mState;
    }

    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
        // Removing first keeps each observer in the list at most once and makes register=false a
        // plain unregister.
        mAutoHangUpObservers.remove(observer);
        if (register) mAutoHangUpObservers.add(observer);
    }
}
