// Stand-in for NetEase NIM AV chat's AVChatCameraCapturer: a plain camera capturer (which camera, flash on).
package com.netease.nimlib.sdk.avchat.video;

public class AVChatCameraCapturer {
    public boolean mFront;
    public boolean mFlash;

    AVChatCameraCapturer(boolean front) {
        mFront = front;
    }

    public void switchCamera() {
        mFront = !mFront;
    }

    public void setFlash(boolean on) {
        mFlash = on;
    }
}
