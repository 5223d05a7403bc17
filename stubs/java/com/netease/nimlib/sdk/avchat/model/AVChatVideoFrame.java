// Stand-in for NetEase NIM AV chat's AVChatVideoFrame (only a callback parameter type here).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoFrame {
}
