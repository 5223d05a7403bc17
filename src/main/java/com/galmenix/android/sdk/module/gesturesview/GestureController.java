package com.galmenix.android.sdk.module.gesturesview;

import android.graphics.Matrix;
import android.widget.ImageView;

import com.galmenix.android.sdk.module.gesturesview.internal.ZoomBounds;

/**
 * Holds the settings and state of one image view and applies state changes to its matrix.
 * Zoom and scroll are driven from code (the doctor's whiteboard commands).
 */
public class GestureController {
    private final ImageView mView;
    private final Settings mSettings = new Settings();
    private final State mState = new State();
    private final Matrix mMatrix = new Matrix();
    private boolean mAutoScroll = false;

    public GestureController(ImageView view) {
        mView = view;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public State getState() {
        return mState;
    }

    public void setAutoScroll(boolean autoScroll) {
        mAutoScroll = autoScroll;
    }

    public void setArea(int width, int height) {
        mSettings.areaW = width;
        mSettings.areaH = height;
    }

    public void setImage(int width, int height) {
        mSettings.imageW = width;
        mSettings.imageH = height;
    }

    public ZoomBounds.ZoomInfo getFitZoomInfo() {
        return ZoomBounds.fit(mSettings.areaW, mSettings.areaH, mSettings.imageW, mSettings.imageH);
    }

    public float getFitZoom() {
        return getFitZoomInfo().fitZoom;
    }

    /**
     * Back to the whole image, centred.
     */
    public void resetState() {
        // Sets the fit zoom; restrict then centres both sides, so x and y need no reset of their
        // own.
        mState.zoom = getFitZoom();
        restrict();
        apply();
    }

    /**
     * Sets the absolute zoom keeping the view point (pivotX, pivotY) in place.
     */
    public void zoom(float zoom, float pivotX, float pivotY) {
        // With neither user gestures nor auto-scroll enabled, the command is ignored and the state
        // stays as it is.
        if (!canMove()) return;
        float fit = getFitZoom();
        // Clamped to [fit, max]; if max is below fit, fit wins. With fit 0.5 and max 2, a request
        // for 3 gives 2 and a request for 0.2 gives 0.5.
        float z = Math.max(fit, Math.min(zoom, Math.max(fit, mSettings.getMaxZoom())));
        // The pivot is in view coordinates; removing the padding gives the area coordinates the
        // state uses.
        float px = pivotX - mView.getPaddingLeft();
        float py = pivotY - mView.getPaddingTop();
        // Scaling the offset from the pivot keeps that point fixed: with px 100, x 0 and ratio 2,
        // x becomes -100.
        float ratio = z / mState.zoom;
        mState.x = px - (px - mState.x) * ratio;
        mState.y = py - (py - mState.y) * ratio;
        mState.zoom = z;
        // Restricting after the zoom can move the pivot when keeping it fixed would leave a gap at
        // an edge.
        restrict();
        apply();
    }

    /**
     * Pans the image by dx, dy view pixels.
     */
    public void scroll(float dx, float dy) {
        if (!canMove()) return;
        mState.x += dx;
        mState.y += dy;
        restrict();
        apply();
    }

    private boolean canMove() {
        return mAutoScroll || mSettings.isGesturesEnabled();
    }

    /**
     * A side smaller than the area is centred; a larger one may not leave a gap at its edges.
     */
    private void restrict() {
        mState.x = bound(mState.x, mSettings.imageW * mState.zoom, mSettings.areaW);
        mState.y = bound(mState.y, mSettings.imageH * mState.zoom, mSettings.areaH);
    }

    private static float bound(float pos, float size, float area) {
        // A side smaller than the area is centred: area 1000 and size 600 give 200.
        if (size <= area) return (area - size) / 2;
        // A larger side stays in [area - size, 0]: area 1000 and size 1500 keep the position
        // between -500 and 0.
        return Math.max(area - size, Math.min(pos, 0));
    }

    public void apply() {
        // The matrix is rebuilt from the state each time, so nothing accumulates across calls.
        mState.get(mMatrix);
        // The state is in area coordinates; the padding is added only to the matrix.
        mMatrix.postTranslate(mView.getPaddingLeft(), mView.getPaddingTop());
        mView.setImageMatrix(mMatrix);
    }
}
