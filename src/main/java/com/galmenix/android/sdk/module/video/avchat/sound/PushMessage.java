/*
 * Push payload parsed from JSON with Gson, carrying an order id and the channel id that Refuse
 * needs.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class PushMessage implements Serializable{

    public String orderId;
    public long channelId;

    /**
     * Returns null for null or empty input and for text Gson cannot parse; the exception is
     * logged, not thrown.
     */
    public static PushMessage create(String data) {
        if(TextUtils.isEmpty(data)) {
            Logger.e("message is empty");
            return null;
        }
        PushMessage message = null;
        try {
            Gson gson = new Gson();
            message = gson.fromJson(data, PushMessage.class);
        } catch (Exception e) {
            Log.e("json error", e.toString());
            Logger.e(e.toString());
        }
        return message;
    }
}
