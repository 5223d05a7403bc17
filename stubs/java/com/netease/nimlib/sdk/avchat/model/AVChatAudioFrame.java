// Stand-in for NetEase NIM AV chat's AVChatAudioFrame (only a callback parameter type here).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
