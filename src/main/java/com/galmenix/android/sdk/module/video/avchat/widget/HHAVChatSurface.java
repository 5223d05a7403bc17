/*
 * Places two video-call renderers in a full-size area and a small draggable window, and binds each
 * to one call participant's stream through the call SDK. The constructor looks up the large area,
 * its cover and the watermark, while bindSmallView supplies the small window, so show, hidden and
 * initSmallSurfaceView depend on it having been called. initSmallSurfaceView and
 * initLargeSurfaceView record which account feeds each renderer. A tap on the small window swaps
 * the two streams, and a drag moves the window within padded screen bounds. The local user is told
 * apart from remote users by comparing against the session account.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.utils.HHUtils;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.orhanobut.logger.Logger;

public class HHAVChatSurface {

    /**
     * Stays null if the constructor got a null container, as do the layout fields found through
     * it, so the later methods run with those fields null.
     */
    private Context mContext;
    private LinearLayout mLargeSize;
    private View mLargeSizePreviewCoverLayout;
    private LinearLayout mSmallSize;
    private FrameLayout mSmallSizeParent;
    /**
     * Both renderers are created once and stay in their layouts; a switch only changes which
     * account's stream is bound to each.
     */
    private AVChatSurfaceViewRenderer smallRender;
    private AVChatSurfaceViewRenderer largeRender;
    /**
     * Accounts currently bound to the small and large renderers; doSwitch and the tap handler do
     * nothing while either is still null.
     */
    private String smallAccount, largeAccount;
    private View mWaterMark;
    /**
     * Created lazily on the first drag because it needs HHUtils dimension conversion, which the
     * constructor initialises.
     */
    private Rect paddingRect;

    public HHAVChatSurface(Context context, View container){
        // Runs even for a null container, so the dip2px and screen-size values used while dragging
        // are set up either way.
        HHUtils.init(context);
        if(container == null) return;
        this.mContext = context;
        mLargeSize = container.findViewById(R.id.large_size_preview);
        mLargeSizePreviewCoverLayout = container.findViewById(R.id.notificationLayout);
        smallRender = new AVChatSurfaceViewRenderer(context);
        largeRender = new AVChatSurfaceViewRenderer(context);
        mWaterMark = container.findViewById(R.id.watermark);
        // Kept hidden until a renderer is first added to the large area.
        mWaterMark.setVisibility(View.GONE);
    }

    public void hidden(){
        // Needs both the constructor's container and a prior bindSmallView call; otherwise it
        // silently does nothing.
        if(mLargeSize == null || mSmallSizeParent == null) return;
        mLargeSize.setVisibility(View.GONE);
        mSmallSizeParent.setVisibility(View.GONE);
    }

    public void show(){
        if(mLargeSize == null || mSmallSizeParent == null) return;
        mLargeSize.setVisibility(View.VISIBLE);
        mSmallSizeParent.setVisibility(View.VISIBLE);
    }

    /**
     * bind small size view
     * @param parent parent layout
     * @param container real park for surface view
     */
    public void bindSmallView(FrameLayout parent, LinearLayout container){
        // The touch listener goes on the parent, so the whole small window is what gets dragged
        // and tapped.
        mSmallSizeParent = parent;
        mSmallSize = container;
        if(mSmallSizeParent != null)
            mSmallSizeParent.setOnTouchListener(smallPreviewTouchListener);
    }

    // 初始化小窗口
    public void initSmallSurfaceView(String account) {
        try {
            this.smallAccount = account;

            // The local camera goes through setupLocalVideoRender and anyone else through
            // setupRemoteVideoRender with their account; the same split recurs in every binding
            // call here.
            if(isSelf(account)){
                AVChatManager.getInstance().setupLocalVideoRender(smallRender, false, 2);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(account, smallRender, false, 1);
            }

            // Relies on bindSmallView having set mSmallSize; if it has not, the exception is
            // caught and only logged.
            addIntoSmallSizePreviewLayout(smallRender);
        } catch (Exception e){
            Logger.e(e.toString());
        }
    }

    // 初始化大窗口
    public void initLargeSurfaceView(String account) {
        try {
            this.largeAccount = account;

            if(isSelf(account)){
                AVChatManager.getInstance().setupLocalVideoRender(largeRender, false, 2);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(account, largeRender, false, 1);
            }

            addIntoLargeSizePreviewLayout(largeRender);
        } catch (Exception e){
            Logger.e(e.toString());
        }
    }

    private void addIntoLargeSizePreviewLayout(SurfaceView surfaceView) {
        // 将其从原来的parent中移除
        if (surfaceView.getParent() != null) {
            ((ViewGroup)surfaceView.getParent()).removeView(surfaceView);
        }
        mLargeSize.addView(surfaceView);
        // The large surface stays in the normal layer so the small surface, marked as a media
        // overlay, draws above it.
        surfaceView.setZOrderMediaOverlay(false);
        mWaterMark.setVisibility(View.VISIBLE);
    }

    private void addIntoSmallSizePreviewLayout(SurfaceView surfaceView) {
        // 将其从原来的parent中移除
        if (surfaceView.getParent() != null) {
            ((ViewGroup)surfaceView.getParent()).removeView(surfaceView);
        }
        mSmallSize.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
        mSmallSize.setVisibility(View.VISIBLE);
    }

    private boolean isSelf(String account) {
        // TextUtils.equals treats two nulls as equal, so a null account counts as self when the
        // session account is also null.
        return TextUtils.equals(account, UserSession.getAccount(mContext));
    }

    // 播放画面没有出来之前，显示的背景图片
    public void showCover() {
        mLargeSizePreviewCoverLayout.setVisibility(View.VISIBLE);
    }

    public void videoFrameRendered(String account) {
        // Only a frame from a remote participant removes the cover; frames from the local camera
        // leave it shown.
        if(!isSelf(account)){
            mLargeSizePreviewCoverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pixels the finger must travel from the down point before the window starts following it.
     */
    private static final int TOUCH_SLOP = 10;
    /**
     * Offset of the touch point inside the small window, kept so the window does not jump to the
     * finger.
     */
    private int inX;
    private int inY;
    /**
     * Raw screen position at ACTION_DOWN; it is not updated during moves, so both the click and
     * drag thresholds measure from the down point.
     */
    private int lastX;
    private int lastY;
    private View.OnTouchListener smallPreviewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            int action = event.getAction();
            if(action == MotionEvent.ACTION_DOWN){
                lastX = rawX;
                lastY = rawY;
                int[] location = new int[2];
                mSmallSizeParent.getLocationOnScreen(location);
                inX = rawX - location[0];
                inY = rawY - location[1];
            }else  if(action == MotionEvent.ACTION_UP){
                // 内部限定小距离，视为 click
                if(Math.max(Math.abs(lastX - rawX), Math.abs(lastY - rawY)) <= 5) {
                    if(largeAccount == null || smallAccount == null) return true;
                    doSwitch();
                }
            }else if(action == MotionEvent.ACTION_MOVE){
                // Once the threshold is crossed, every later move repositions the window, since
                // the distance is still taken from the down point.
                if (Math.max(Math.abs(lastX - rawX), Math.abs(lastY - rawY)) >= TOUCH_SLOP) {
                    if(paddingRect == null){
                        // Keeps the window 10 dp from the left and right edges, 20 dp from the top
                        // and 70 dp from the bottom.
                        paddingRect = new Rect(HHUtils.dip2px(10), HHUtils.dip2px(20),
                                HHUtils.dip2px(10), HHUtils.dip2px(70));
                    }
                    // Clamps the left edge: e.g. screen 1080, window 300, right padding 30 and
                    // finger-minus-offset 900 gives 900 + 300 >= 1050, so targetX becomes 1080 -
                    // 300 - 30 = 750.
                    int targetX = rawX - inX <= paddingRect.left ? paddingRect.left :
                            ((rawX - inX + v.getWidth()) >= HHUtils.screenWidth - paddingRect.right)
                                    ? (HHUtils.screenWidth - v.getWidth() - paddingRect.right)
                                    : (rawX - inX);
                    int targetY = rawY - inY <=  paddingRect.top? paddingRect.top :
                            ((rawY - inY + v.getHeight()) >= HHUtils.screenHeight - paddingRect.bottom)
                                    ? (HHUtils.screenHeight - v.getHeight() - paddingRect.bottom)
                                    : (rawY - inY);
                    // Assumes the window's parent is a RelativeLayout; any other parent type makes
                    // this cast throw.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
                    // The position is expressed as a right margin: with the example above it is
                    // 1080 - 300 - 750 = 30, which is exactly the padding.
                    params.rightMargin = HHUtils.screenWidth - v.getWidth() - targetX;
                    params.topMargin = targetY;
                    v.setLayoutParams(params);
                }
            }
            // Consuming every event, including ACTION_DOWN, is what makes the later MOVE and UP
            // events reach this listener.
            return true;
        }
    };

    public void doSwitch(){
        if(largeAccount == null || smallAccount == null) return;
        // Rebinds the streams first, then swaps the account fields so they match what each
        // renderer now shows.
        switchRender(smallAccount, largeAccount);

        String tmp = largeAccount;
        largeAccount = smallAccount;
        smallAccount = tmp;
    }

    private void switchRender(String accountOne, String accountTwo) {
        try {
            if(isSelf(accountOne)){
                // Unbinds both streams with a null renderer before rebinding, so neither stream is
                // attached to two surfaces at once.
                AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(accountOne, null, false, 0);
            }

            if(isSelf(accountTwo)){
                AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(accountTwo, null, false, 0);
            }

            AVChatSurfaceViewRenderer smallSurfaceView;
            AVChatSurfaceViewRenderer largeSurfaceView;

            // Called from doSwitch, accountOne is always the small account, so the old small
            // stream moves to largeRender and the old large stream to smallRender; the other
            // branch covers the reverse argument order.
            if (accountOne.equals(smallAccount)) {
                largeSurfaceView = largeRender;
                smallSurfaceView = smallRender;
            } else {
                largeSurfaceView = smallRender;
                smallSurfaceView = largeRender;
            }

            if(isSelf(accountOne)){
                AVChatManager.getInstance().setupLocalVideoRender(largeSurfaceView, false, 2);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(accountOne, largeSurfaceView, false, 1);
            }


            if(isSelf(accountTwo)){
                AVChatManager.getInstance().setupLocalVideoRender(smallSurfaceView, false, 2);
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(accountTwo, smallSurfaceView, false, 1);
            }
        } catch (Exception e){
            Logger.e(e.toString());
        }
    }
}
