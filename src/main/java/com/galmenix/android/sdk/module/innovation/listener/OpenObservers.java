/*
 * Keeps one static incoming-call callback and forwards AVChatData to it.
 */
package com.galmenix.android.sdk.module.innovation.listener;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * 监听
 */
public class OpenObservers {
    private static OnInComingCallback mInComingCallback;

    public interface OnInComingCallback {
        void onInComing(AVChatData data);
    }

    public static void bindInComingCallback(OnInComingCallback callback) {
        // Binding again replaces the earlier callback rather than adding a second one.
        mInComingCallback = callback;
    }

    public static void sendInComing(AVChatData data) {
        // Does nothing when no callback is bound, so the incoming data is dropped.
        if(mInComingCallback != null)
            mInComingCallback.onInComing(data);
    }
}
