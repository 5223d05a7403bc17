// Stand-in for NetEase NIM signalling's InvitedEvent: an INVITE carrying its request id.
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

public class InvitedEvent extends ChannelCommonEvent {
    private final String mRequestId;

    public InvitedEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, String requestId, String customInfo) {
        super(channelBaseInfo, fromAccountId, SignallingEventType.INVITE, customInfo);
        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }
}
