/*
 * Receives incoming NIM calls and decides what happens to each one. When the phone is not idle or
 * a NIM call is already active, it sends control command 9 for that chat and drops the call. On a
 * sound device without directIncoming, it stores the call data and signals AvChatObserver;
 * otherwise it passes the call to HHAvChatReceiver.accept. register turns both the NIM observer
 * and MultiCall on or off, and release clears the observer state and the stored data.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.content.Context;

import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.module.innovation.MultiCall;
import com.galmenix.android.sdk.module.video.avchat.receiver.PhoneCallStateObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class ObserveIncoming {

    private Context mContext;
    private AVChatData mData;
    private static ObserveIncoming instance;

    /**
     * The same observer object is kept in a field so that register(false) removes exactly the one
     * that register(true) added.
     */
    private Observer<AVChatData> mInComing = avChatData -> onIncoming(avChatData);

    private void onIncoming(AVChatData avChatData) {
        if (PhoneCallStateObserver.getInstance().getPhoneCallState() != PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                || AVChatManager.getInstance().getCurrentChatId() != 0) {
            // 有来电或者正在通话中
            AVChatManager.getInstance().sendControlCommand(avChatData.getChatId(), (byte) 9, null);
            return;
        }

        if(SdkSettings.isSoundDevice() && !SdkSettings.directIncoming){
            mData = avChatData;
            AvChatObserver.getInstance().doNotify();
        }else {
            HHAvChatReceiver.accept(mContext, avChatData);
        }
    }

    public static ObserveIncoming getInstance(Context context){
        synchronized (ObserveIncoming.class){
            if(instance==null){
                instance = new ObserveIncoming(context);
            }
            return instance;
        }
    }

    /**
     * The context passed first is kept for the singleton's lifetime.
     */
    private ObserveIncoming(Context context) {
        mContext = context;
    }

    /**
     * Returns the last call stored on the sound-device path, or null if none is stored or release
     * has run.
     */
    public AVChatData getAvData(){
        return mData;
    }

    /**
     * The same flag drives both, so NIM incoming calls and MultiCall are registered or
     * unregistered together.
     */
    public void register(boolean register){
        AVChatManager.getInstance().observeIncomingCall(mInComing, register);
        MultiCall.register(mContext, register);
    }

    public void release(){
        AvChatObserver.getInstance().clear();
        mData = null;
    }
}
