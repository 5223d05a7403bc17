// Stand-in for NetEase NIM signalling's ChannelCommonEvent: one event on a channel from an account.
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

public class ChannelCommonEvent {
    private final ChannelBaseInfo mChannelBaseInfo;
    private final String mFromAccountId;
    private final SignallingEventType mEventType;
    private final String mCustomInfo;

    public ChannelCommonEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, SignallingEventType eventType, String customInfo) {
        mChannelBaseInfo = channelBaseInfo;
        mFromAccountId = fromAccountId;
        mEventType = eventType;
        mCustomInfo = customInfo;
    }

    public ChannelBaseInfo getChannelBaseInfo() {
        return mChannelBaseInfo;
    }

    public String getFromAccountId() {
        return mFromAccountId;
    }

    public SignallingEventType getEventType() {
        return mEventType;
    }

    public String getCustomInfo() {
        return mCustomInfo;
    }
}
