/*
 * Sends phone-call control messages to one peer as P2P custom notifications through the NIM
 * message service, with a Gson-serialized PhoneInfo as the content. Both messages carry command
 * "phone" from PhoneInfo's initializer. send adds the phone number and sets isAccept to true.
 * cancel sends only the order id, so isAccept stays false and, because Gson skips null fields by
 * default, phone is left out.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel.phoneCall;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

public class PhoneCallSend {
    public static void send(String sessionId, String phone, String orderId) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(sessionId);
        notification.setSessionType(SessionTypeEnum.P2P);
        PhoneInfo info = new PhoneInfo();
        info.orderId = orderId;
        info.phone = phone;
        info.isAccept = true;
        notification.setContent(new Gson().toJson(info));
        // The returned result is not observed, so this method reports no delivery outcome.
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    public static void cancel(String sessionId, String orderId) {
        Logger.e("do cancel phone");
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(sessionId);
        notification.setSessionType(SessionTypeEnum.P2P);
        PhoneInfo info = new PhoneInfo();
        info.orderId = orderId;
        notification.setContent(new Gson().toJson(info));
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }
}
