// Stand-in for NetEase NIM AV chat's AVChatNotifyOption: options of an outgoing call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    public String extendMessage;
    public String pushSound;
}
