/*
 * Owns two surface renderers, one for the local camera and one for a single remote account, and
 * places them into the layouts supplied by bindViews and setLocalContainer. Callers chain the
 * constructor, bindViews and setLocalContainer before starting renders or toggling previews,
 * because those methods dereference the bound views. The local surface sits in the small local
 * layout as a media overlay above the remote surface in the large layout. switchRenders swaps
 * which feed each surface draws without moving the surfaces themselves.
 */
package com.galmenix.android.sdk.module.video.multi.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmenix.android.sdk.R;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.orhanobut.logger.Logger;

public class VideoRenderHolder {

    private String localAccountId;
    private AVChatSurfaceViewRenderer localRenderer;
    private AVChatSurfaceViewRenderer remoteRenderer;
    private View notificationLayout;
    private View watermark;
    private LinearLayout largePreviewLayout;
    private LinearLayout localPreviewLayout;

    /**
     * Both renderers are created here and reused for the holder's whole lifetime.
     */
    VideoRenderHolder(Context context, String localAccountId) {
        localRenderer = new AVChatSurfaceViewRenderer(context);
        remoteRenderer = new AVChatSurfaceViewRenderer(context);
        this.localAccountId = localAccountId;
    }

    /**
     * This does not set localPreviewLayout, which comes from setLocalContainer, and the watermark
     * stays hidden until a remote render starts.
     */
    VideoRenderHolder bindViews(View view){
        notificationLayout = view.findViewById(R.id.notificationLayout);
        watermark = view.findViewById(R.id.watermark);
        watermark.setVisibility(View.GONE);
        largePreviewLayout = view.findViewById(R.id.large_size_preview);
        return this;
    }

    /**
     * Does nothing unless both layouts are set, and the same guard applies in hidePreviews.
     */
    public void showPreviews() {
        if (largePreviewLayout != null && localPreviewLayout !=null) {
            largePreviewLayout.setVisibility(View.VISIBLE);
            localPreviewLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showNotification(){
        notificationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception from the SDK, or from a layout that was never set, is logged and leaves the
     * local preview unattached.
     */
    void startLocalRender() {
        try {
            AVChatManager.getInstance().setupLocalVideoRender(localRenderer, false, 2);
            attachRender(localRenderer, localPreviewLayout, true);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    void hideNotification() {
        notificationLayout.setVisibility(View.GONE);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null account matches a null local id.
     */
    private boolean isLocalAccount(String account) {
        return TextUtils.equals(account , localAccountId);
    }

    VideoRenderHolder setLocalContainer(LinearLayout localPreviewLayout) {
        this.localPreviewLayout = localPreviewLayout;
        return this;
    }

    /**
     * The watermark is shown only after binding and attaching both succeed; if either throws, it
     * stays hidden.
     */
    void startRemoteRender(String account) {
        try {
            AVChatManager.getInstance().setupRemoteVideoRender(account, remoteRenderer, false, 1);
            attachRender(remoteRenderer, largePreviewLayout, false);
            watermark.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * A View can have only one parent, so the renderer is detached first; without this,
     * re-attaching it would make addView throw IllegalStateException.
     */
    private void attachRender(SurfaceView render, LinearLayout parent, boolean top) {
        if (render.getParent() != null) {
            ((ViewGroup) render.getParent()).removeView(render);
        }
        parent.addView(render);
        render.setZOrderMediaOverlay(top);
        parent.setVisibility(View.VISIBLE);
    }

    void hidePreviews() {
        if (largePreviewLayout != null && localPreviewLayout !=null) {
            largePreviewLayout.setVisibility(View.GONE);
            localPreviewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both accounts are unbound from their renderers before any rebinding, and then each account
     * is bound to the renderer chosen below.
     */
    void switchRenders(String topAccount, String bottomAccount) {
        try {
        if (isLocalAccount(topAccount)) {
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(topAccount, null, false, 0);
        }

        if (isLocalAccount(bottomAccount)) {
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(bottomAccount, null, false, 0);
        }

            AVChatSurfaceViewRenderer top;
            AVChatSurfaceViewRenderer bottom;
            // For example, with the local id as topAccount and remote "B" as bottomAccount, the
            // camera goes to remoteRenderer and B goes to localRenderer, so the feeds trade
            // surfaces. Any other top account gets the default pairing, with localRenderer on top
            // and remoteRenderer below.
            if (isLocalAccount(topAccount)) {
                top = remoteRenderer;
                bottom = localRenderer;
            } else {
                top = localRenderer;
                bottom = remoteRenderer;
            }

        if (isLocalAccount(topAccount)) {
            AVChatManager.getInstance().setupLocalVideoRender(top, false, 2);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(topAccount, top, false, 1);
        }

        if (isLocalAccount(bottomAccount)) {
            AVChatManager.getInstance().setupLocalVideoRender(bottom, false, 2);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(bottomAccount, bottom, false, 1);
        }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

}
