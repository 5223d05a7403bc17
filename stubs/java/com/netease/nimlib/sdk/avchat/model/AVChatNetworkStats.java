// Stand-in for NetEase NIM AV chat's AVChatNetworkStats: round trip and loss rates.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNetworkStats {
    public int rtt;
    public int audioLostRate;
    public int videoLostRate;
}
