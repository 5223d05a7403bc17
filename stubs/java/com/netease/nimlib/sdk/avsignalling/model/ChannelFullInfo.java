// Stand-in for NetEase NIM signalling's ChannelFullInfo (a joined channel).
package com.netease.nimlib.sdk.avsignalling.model;

public class ChannelFullInfo extends ChannelBaseInfo {
    public ChannelFullInfo(String channelId) {
        super(channelId);
    }
}
