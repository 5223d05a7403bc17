// Stand-in for NetEase NIM SDK's MsgServiceObserve: the custom-notification observer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public interface MsgServiceObserve {
    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
