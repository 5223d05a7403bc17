/*
 * Parses the JSON content of a custom notification into a queue message. The command "call"
 * assigns a doctor and order, and "waitUserInfo" carries waiting text in msg.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmenix.android.sdk.model.HHDoctorInfo;

import java.io.Serializable;

class LineUpMessage
{
    private boolean isLineUp;
    private String mOrderId;
    private HHDoctorInfo mDoctorInfo;
    private String command;
    private String mWaitMessage;
    private final static String LINEUP = "call";
    private static String waitUserInfo = "waitUserInfo";

    LineUpMessage(String content) {
        // Empty content leaves every field at its default, so isLineUp and isWaitInfo both return
        // false. Malformed JSON makes Gson throw, and the exception is not caught here.
        if ( TextUtils.isEmpty(content) ) return;
        LineUp up = new Gson().fromJson(content, LineUp.class);
        if ( up != null ) {
            isLineUp = TextUtils.equals(up.command, LINEUP);
            mOrderId = up.orderId;
            mDoctorInfo = up.doctor;
            command = up.command;
            mWaitMessage = up.msg;
        }
    }

    HHDoctorInfo getDoctorInfo() {
        return mDoctorInfo;
    }

    String getOrderId() {
        return mOrderId;
    }

    String getWaitMessage() {
        return mWaitMessage;
    }

    boolean isLineUp() {
        return isLineUp;
    }

    boolean isWaitInfo() {
        return TextUtils.equals(command, waitUserInfo);
    }

    /**
     * Gson target; its field names must match the JSON keys command, msg, orderId and doctor.
     */
    private class LineUp implements Serializable
    {
        String command;
        String msg;
        String orderId;
        HHDoctorInfo doctor;
    }
}
