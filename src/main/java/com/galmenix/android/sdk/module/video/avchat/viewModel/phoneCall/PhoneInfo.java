/*
 * Payload for phone-call notifications, tagged with the command "phone" and matched to a call by
 * order id.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel.phoneCall;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class PhoneInfo implements Serializable {
    private static final String COMMAND_STR = "phone";
    public String phone;
    public String orderId;
    public boolean isAccept = false;
    String command;

    {
        // Gson builds instances through the default constructor, so parsed JSON that has no
        // command field keeps "phone" and isPhoneAlert returns true for it.
        command = COMMAND_STR;
    }

    /**
     * Returns null for empty input, and also when Gson throws, in which case the exception is only
     * logged.
     */
    public static PhoneInfo create(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return new Gson().fromJson(json, PhoneInfo.class);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return null;
    }

    public boolean isPhoneAlert() {
        return TextUtils.equals(command, COMMAND_STR);
    }

    public boolean sameOrder(String orderId) {
        return TextUtils.equals(this.orderId, orderId);
    }
}
