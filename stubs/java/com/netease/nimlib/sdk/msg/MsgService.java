// Stand-in for NetEase NIM SDK's MsgService: sends custom notifications.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.CustomNotification;

public interface MsgService {
    void sendCustomNotification(CustomNotification notification);
}
