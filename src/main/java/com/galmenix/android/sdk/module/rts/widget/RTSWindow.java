/*
 * Full-screen dialog, closed by neither outside taps nor back, where a remote side draws on a
 * shown image, moves, zooms and rotates it, and a doctor video can be rendered. build() must run
 * before loading, drawing or showing, because it binds the views those use; setImageSize must
 * precede transactions and actions, which read its width. loadImage fetches the URL with Glide
 * into the CanvasImageView and hands it the bitmap to draw on; transactions are scaled to the
 * fitted image, actions go to the gesture controller. The bottom bar hides ten seconds after
 * showing or toggling.
 */
package com.galmenix.android.sdk.module.rts.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.common.AppHandlers;
import com.galmenix.android.sdk.module.gesturesview.internal.ZoomBounds;
import com.galmenix.android.sdk.module.rts.doodle.Transaction;
import com.galmenix.android.sdk.module.rts.entity.FlippableSize;
import com.galmenix.android.sdk.module.rts.widget.action.ImageAction;
import com.galmenix.android.sdk.module.rts.widget.action.ZoomAction;
import com.galmenix.android.sdk.uikit.utils.DensityUtils;
import com.galmenix.android.sdk.uikit.widget.HHLoadingView;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.orhanobut.logger.Logger;

public class RTSWindow extends Dialog {
    private Handler handler;
    /**
     * Source image size: its width sets the transaction scale, it is transposed on each rotation
     * and restored on reset.
     */
    private FlippableSize imageSize;

    private CanvasImageView canvasImage;

    private OnRtsWindowListener listener;
    private HHLoadingView loadingView;
    private TextView stateText;

    private Context context;
    private RelativeLayout loadingStateLayout;
    private View bottomLayout;
    /**
     * The action before the current one; performAction drops a move that follows "Zoom".
     */
    private String previousAction;
    private String currentAction;
    private AVChatSurfaceViewRenderer doctorRenderer;
    private FrameLayout doctorRenderLayout;

    public RTSWindow(Context context) {
        super(context, R.style.HHUI_TipDialog);
        this.context = context;
        handler =  AppHandlers.getMainHandler(context);
    }

    private void onContentClick(View v) {
        toggleBottomLayout();
    }

    private void bindViews(View rootView) {
        canvasImage = rootView.findViewById(R.id.canvas_image);
        canvasImage.openAutoScroll();
        // Gestures are disabled, so the image moves only through remote actions.
        canvasImage.getController().getSettings().disableGestures();
        canvasImage.getController().getSettings().setMaxZoom(5.0f);
        loadingView = rootView.findViewById(R.id.hh_loading);
        loadingView.setSize(DensityUtils.dpToPx(context, 16));
        loadingView.start();
        stateText = rootView.findViewById(R.id.hh_state_text);
        loadingStateLayout = rootView.findViewById(R.id.hh_loading_state_layout);
        bottomLayout = rootView.findViewById(R.id.hh_rts_bottom_layout);
        rootView.findViewById(R.id.hh_hang_up).setOnClickListener(v -> onHangupClick(v));
        rootView.setOnClickListener(v -> onContentClick(v));
        doctorRenderLayout = rootView.findViewById(R.id.hh_doctor_render);
    }

    /**
     * Zoom baseline from the remote side; 0 means none recorded yet, so the next zoom action only
     * sets it.
     */
    private float lastZoom = 0;

    private void resetZoom() {
        lastZoom = 0;
    }

    /**
     * Notifies the listener, then cancels any pending hide; the dialog itself is not dismissed.
     */
    private void hangUp() {
        try {
            if (listener != null) listener.onHangup();
            handler.removeCallbacks(hideBottomRunnable);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }


    private void inflateContent() {
        View view = LayoutInflater.from(context).inflate(R.layout.hh_rts_window_layout, null);
        view.setFocusable( true );
        view.setOnKeyListener(( v,  keyCode,  event) -> isBackKey(v, keyCode, event));
        bindViews(view);
        setContentView(view);
    }

    /**
     * One runnable instance, so removeCallbacks cancels exactly the hide that was posted.
     */
    private Runnable hideBottomRunnable = () -> hideBottomLayout();

    private void hideBottomLayout() {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the spinner is hidden; the state layout stays visible with the failure text and becomes
     * the retry target.
     */
    private void showLoadFailed() {
        stateText.setText(R.string.hh_rts_loading_failed);
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
        setRetryClick();
    }

    private void showLoadSuccess() {
        Logger.e("load image success");
        loadingView.stop();
        loadingStateLayout.setVisibility(View.GONE);
    }

    /**
     * Cancelling before rescheduling restarts the ten-second timer from this tap instead of
     * stacking a second hide.
     */
    private void toggleBottomLayout() {
        try {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(hideBottomRunnable);
            scheduleHide();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void showLoading() {
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
        loadingStateLayout.setVisibility(View.VISIBLE);
        stateText.setText(R.string.hh_rts_loading_text);
    }

    /**
     * Shifts current into previous so performAction can see what came just before.
     */
    public synchronized void setAction(String action) {
        previousAction = currentAction;
        currentAction = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing decor padding and setting both sizes to MATCH_PARENT makes the dialog fill the
        // screen.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void onRetryClick(View v) {
        if (imageSize != null) {
            loadImage(imageSize.url);
        }
    }

    private void setRetryClick() {
        loadingStateLayout.setOnClickListener(v -> onRetryClick(v));
    }


    /**
     * Inflates and binds the content view.
     */
    public RTSWindow build() {
        inflateContent();
        return this;
    }

    /**
     * One renderer is reused: the id is first set up with a null renderer, then with this one, and
     * the view is detached from any earlier parent because a View can have only one parent.
     */
    private void loadDoctorRender(String id) {
        Logger.e("loadDoctorRender   ---->" + id);
        if (doctorRenderer == null) {
            doctorRenderer = new AVChatSurfaceViewRenderer(context);
        }
        AVChatManager.getInstance().setupRemoteVideoRender(id, null, false, 0);
        AVChatManager.getInstance().setupRemoteVideoRender(id, doctorRenderer, false, 1);
        if (doctorRenderer.getParent() != null) {
            ((ViewGroup) doctorRenderer.getParent()).removeView(doctorRenderer);
        }
        doctorRenderLayout.addView(doctorRenderer);
        doctorRenderer.setZOrderMediaOverlay(true);
    }


    public RTSWindow setListener(OnRtsWindowListener listener) {
        this.listener = listener;
        return this;
    }

    private void onHangupClick(View v) {
        hangUp();
    }


    public RTSWindow setImageSize(FlippableSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    /**
     * skipMemoryCache makes each load, including retries and resets, bypass Glide's memory cache;
     * both callbacks return false so Glide still updates the target.
     */
    public void loadImage(String src) {
        if (canvasImage == null) return;
        showLoading();
        Glide.with(context).asBitmap().load(src).apply(new RequestOptions().skipMemoryCache(true)).listener( new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                showLoadFailed();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                RTSWindow.this.showLoadSuccess();
                if (canvasImage != null) {
                    // The bitmap Glide shows becomes the drawing surface, so strokes appear on the
                    // displayed image.
                    canvasImage.setBitmap(resource);
                }
                return false;
            }
        }).into(canvasImage);
    }


    /**
     * Clears the zoom baseline, swaps the stored width and height whatever the angle, resets
     * gesture state and rotates the bitmap.
     */
    private void doRotate(float rotate) {
        Logger.e("RTSWindow:doRotate rotate----->");
        resetZoom();
        if (imageSize != null) {
            imageSize.transpose();
        }
        if (canvasImage != null) {
            canvasImage.getController().resetState();
            canvasImage.rotateImage(rotate);
        }
    }

    /**
     * Releases the bitmap, resets gestures, starts an async reload from the stored URL and
     * restores the original size, undoing rotation swaps; the new bitmap reaches the canvas only
     * when the load finishes. Without a size or bound views it only logs.
     */
    public void resetState() {
        try {
            resetZoom();
            if (imageSize != null && canvasImage != null) {
                canvasImage.releaseBitmap();
                Logger.e("do rest state");
                canvasImage.getController().resetState();
                loadImage(imageSize.url);
                imageSize.reset();
            } else {
                Logger.e("RTS Window reset error");
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }


    public void resetWithSize(FlippableSize imageSize) {
        resetZoom();
        this.imageSize = imageSize;
        resetState();
    }

    public void release() {
        try {
            listener = null;
            handler.removeCallbacks(hideBottomRunnable);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Zoom is applied relative to the first value after a reset: with lastZoom 2 and a reported 3,
     * zoomChange is (3 - 2) / 2 = 0.5 for applyZoom. A value equal to the baseline zooms back to
     * the fit zoom at (0, 0). The baseline changes only through resetZoom, so each step is
     * measured from it, not from the previous action.
     */
    public void onDoctorZoom(ZoomAction action) {
        float currentZoom = action.getZoom();
        Logger.e("doctor zoom ---->" + currentZoom);
        if (lastZoom == 0) {
            lastZoom = currentZoom;
            return;
        } else {
            Logger.e(" current zoom --->" + canvasImage.getController().getState().getZoom());
            float zoomChange = currentZoom - lastZoom;
            float fitZoom = canvasImage.getController().getFitZoom();
            if (zoomChange == 0) {
                Logger.e(" same zoom ,do return");
                canvasImage.getController().zoom(fitZoom, 0, 0);
                return;
            }
            zoomChange = zoomChange / lastZoom;
            Logger.e("add ------>" + zoomChange);
            action.applyZoom(canvasImage.getController(), zoomChange);
        }
    }

    private void scheduleHide() {
        // postDelayed takes milliseconds, so the bar hides 10 seconds later.
        handler.postDelayed(hideBottomRunnable, 10000);
    }

    /**
     * Returning true consumes the back key; other keys pass through.
     */
    private static boolean isBackKey(View v,  int keyCode,  KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            return true;
        }
        return false;
    }

    /**
     * Shows only when an anchor is given, though the anchor is not otherwise used, then starts the
     * bottom-bar timer.
     */
    public void showWindow(View anchor) {
        if (anchor != null) {
            try {
                show();
                scheduleHide();
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * Scales the point in place from source pixels to the fitted image: a fit width of 1080 over a
     * source width of 2160 gives 0.5, so (400, 600) becomes (200, 300).
     */
    public void applyTransaction(Transaction t) {
        ZoomBounds.ZoomInfo info = canvasImage.getController().getFitZoomInfo();
        float scale =  info.imageWidth / imageSize.width;
        t.x = t.x * scale;
        t.y = t.y * scale;
        canvasImage.applyTransaction(t);
    }

    // action type: 1 rotate, 2 move, 3 zoom
    public void performAction(ImageAction action) {
        // Dispatches by type after setting the source size: zoom is handled wholly by
        // onDoctorZoom, a move right after "Zoom" is dropped, and a rotation runs doRotate then
        // falls through to apply on the controller like other moves and types. Exceptions,
        // including a missing size, are logged.
        try {
            action.setSourceSize(imageSize.width, imageSize.height);
            switch (action.type) {
                case 3:
                    onDoctorZoom(((ZoomAction) action));
                    return;
                case 2:
                    if (TextUtils.equals(previousAction, "Zoom")) {
                        Logger.e("move after zoom,return");
                        return;
                    }
                    break;
                case 1:
                    doRotate(action.angle);
            }
            action.apply(canvasImage.getController());
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

    }

    public void renderDoctor(String id) {
        if (!TextUtils.isEmpty(id)) {
            loadDoctorRender(id);
        }
    }

    public interface OnRtsWindowListener {
        void onHangup();
    }
}
