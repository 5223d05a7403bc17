// Stand-in for NetEase NIM signalling's ChannelBaseInfo.
package com.netease.nimlib.sdk.avsignalling.model;

public class ChannelBaseInfo {
    private final String mChannelId;

    public ChannelBaseInfo(String channelId) {
        mChannelId = channelId;
    }

    public String getChannelId() {
        return mChannelId;
    }
}
