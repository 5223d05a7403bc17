// Stand-in for NetEase NIM AV chat's AVChatType.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO, VIDEO
}
