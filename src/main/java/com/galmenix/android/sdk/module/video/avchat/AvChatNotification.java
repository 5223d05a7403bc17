/*
 * Relays call-lifecycle events from the video call code to whichever host listeners are
 * registered, holding at most one listener of each of four kinds in static fields. Registering a
 * listener replaces the previous one, and every forward is skipped when the relevant listener is
 * null. The events that end a call (timeout, failure, cancel, finish) first release the call lock
 * in AvChatObserver and only then notify. The extended events (doctor loaded, doctor agreed, call
 * error) reach the call listener only when it also implements HHCallExListener.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.content.Context;

import com.galmenix.android.sdk.listener.HHAddressListener;
import com.galmenix.android.sdk.listener.HHCallExListener;
import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.listener.HHCallbackListener;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.module.innovation.listener.HHNpsListener;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.utils.HHUtils;

public class AvChatNotification {
    /**
     * Serves both the basic call events and, through a downcast, the extended HHCallExListener
     * events.
     */
    private static HHCallListener mListener;
    private static HHAddressListener mAddressListener;
    private static HHCallbackListener mCallbackListener;
    private static HHNpsListener mNpsListener;

    /**
     * Replaces any earlier listener rather than adding to it, so passing null silences call
     * events; only this setter locks on the class.
     */
    public static void addListener(HHCallListener listener){
        synchronized (AvChatNotification.class){
            mListener = listener;
        }
    }

    public static void addAddressListener(HHAddressListener listener){
        mAddressListener=listener;
    }

    public static void addCallbackListener(HHCallbackListener listener){
        mCallbackListener = listener;
    }

    public static void addNpsListener(HHNpsListener listener){
        mNpsListener = listener;
    }
    /**
     * A listener that implements only HHCallListener gets nothing here, and the call is dropped
     * without error.
     */
    public static void loadDoctor(HHCallInfo callInfo) {
        if (mListener!=null&&mListener instanceof HHCallExListener) {
            ((HHCallExListener)mListener).onLoadDoctor(callInfo);
        }
    }

    public static void onCalling() {
        if (mListener != null) {
            mListener.onCalling();
        }
    }

    public static void onStart(String roomId) {
        if (mListener != null) {
            mListener.onStart(roomId);
        }
    }

    public static void onInTheCall(){
        if (mListener != null) {
            mListener.onInTheCall();
        }
    }

    /**
     * Package-private so only this package can signal a queue timeout; the lock is released even
     * when no listener is set.
     */
    static void onTimeout() {
        AvChatObserver.getInstance().unlockCall();
        if (mListener != null) {
            mListener.onLineUpTimeout();
        }
    }

    public static void onCallSuccess(){
        if (mListener!=null){
            mListener.onCallSuccess();
        }
    }

    public static void onFail(int code) {
        AvChatObserver.getInstance().unlockCall();
        if (mListener != null) {
            mListener.onFail(code);
        }
    }

    public static void onLineUp() {
        if(mListener!=null){
            mListener.onLineUp();
        }
    }

    public static void onCancel() {
        AvChatObserver.getInstance().unlockCall();
        if (mListener != null) {
            mListener.onCancel();
        }
    }
    public static void onFinish() {
        AvChatObserver.getInstance().unlockCall();
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    public static void onDoctorAgree(){
        if (mListener!=null&&mListener instanceof HHCallExListener){
            ((HHCallExListener)mListener).onDoctorAgree();
        }
    }

    public static void onCallError(String error){
        if(mListener!=null&&mListener instanceof HHCallExListener){
            ((HHCallExListener)mListener).onCallError(error);
        }
    }

    /**
     * Reports whether an address listener is set, so callers can decide whether to offer the
     * address action at all.
     */
    public static boolean openAddress(){
        return mAddressListener!=null;
    }

    /**
     * A rapid repeat click, as judged by HHUtils.isFastClick, is dropped before the listener
     * check, as is any click with no address listener.
     */
    public static void clickAddress(Context context){
        if(HHUtils.isFastClick()){
            return;
        }
        if (mAddressListener==null){
            return;
        }
        mAddressListener.onClickAddress(context);
    }

    /**
     * Accept and refuse go to the separate callback listener, not the call listener.
     */
    public static void onAccept(){
        if(mCallbackListener!=null){
            mCallbackListener.onAccept();
        }
    }

    public static void onRefuse(){
        if(mCallbackListener!=null){
            mCallbackListener.onRefuse();
        }
    }

    /**
     * Title and message pass through unchanged; with no NPS listener nothing is shown.
     */
    public static void openNps(String title, String message) {
        if(mNpsListener!=null){
            mNpsListener.showNps(title, message);
        }
    }
}
