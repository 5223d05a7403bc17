// Stand-in for NetEase NIM AV chat's AVChatSurfaceViewRenderer: a plain SurfaceView.
package com.netease.nimlib.sdk.avchat.video;

import android.content.Context;
import android.view.SurfaceView;

public class AVChatSurfaceViewRenderer extends SurfaceView {
    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
    }
}
