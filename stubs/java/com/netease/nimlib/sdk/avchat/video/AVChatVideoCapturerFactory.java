// Stand-in for NetEase NIM AV chat's AVChatVideoCapturerFactory.
package com.netease.nimlib.sdk.avchat.video;

public class AVChatVideoCapturerFactory {
    public static AVChatCameraCapturer createCameraCapturer(boolean front) {
        return new AVChatCameraCapturer(front);
    }
}
