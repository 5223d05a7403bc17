/*
 * Rejects an incoming call described by a push payload. refuse parses the payload into a
 * PushMessage and reports a format error through the callback if that fails; otherwise it starts
 * InitLoader. When init succeeds it sends control command 9 on the payload's channel and calls
 * onSuccess, and an init failure passes the loader's error string to onError.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.init.InitLoader;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.orhanobut.logger.Logger;

public class Refuse {

    private Context mContext;
    private OnCallback mCallback;
    private PushMessage mPushMessage;

    private Refuse(Context context) {
        mContext = context;
    }

    private void onInitResult(boolean success, String error) {
        if (success && mPushMessage != null) {
            // checkPushData sets mPushMessage before the loader starts, so the channel id here
            // comes from the parsed payload.
            AVChatManager.getInstance().sendControlCommand(mPushMessage.channelId, (byte) 9, null);
            OnCallback callback = mCallback;
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            onNotifyError(error);
        }
    }

    /**
     * Empty input is rejected here before Gson is tried; a parse failure logs the raw text.
     */
    private boolean checkPushData(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        mPushMessage = PushMessage.create(data);
        if (mPushMessage == null) {
            Logger.e("json ------>" + data);
            return false;
        }
        return true;
    }

    private void doRefuse(String data, OnCallback callback) {
        mCallback = callback;
        if (!checkPushData(data)) {
            onNotifyError("数据格式有误");
            return;
        }
        InitLoader loader = new InitLoader(mContext, (success, error) -> {
            onInitResult(success, error);
        });
        loader.start();
    }

    /**
     * A null callback is allowed, in which case errors are dropped silently.
     */
    private void onNotifyError(String error) {
        OnCallback callback = mCallback;
        if (callback != null)
            callback.onError(error);
    }

    public interface OnCallback {
        void onSuccess();

        void onError(String error);
    }

    public static void refuse(Context context, String data, OnCallback callback) {
        Refuse refuse = new Refuse(context);
        refuse.doRefuse(data, callback);
    }
}
