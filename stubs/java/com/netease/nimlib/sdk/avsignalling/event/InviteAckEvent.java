// Stand-in for NetEase NIM signalling's InviteAckEvent: another client of this account answered an invite.
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

public class InviteAckEvent extends ChannelCommonEvent {
    public InviteAckEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, SignallingEventType ackType, String customInfo) {
        super(channelBaseInfo, fromAccountId, ackType, customInfo);
    }
}
