// Stand-in for NetEase NIM signalling's ChannelType.
package com.netease.nimlib.sdk.avsignalling.constant;

public enum ChannelType {
    AUDIO, VIDEO, CUSTOM
}
