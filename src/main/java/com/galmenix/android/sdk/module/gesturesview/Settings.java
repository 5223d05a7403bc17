package com.galmenix.android.sdk.module.gesturesview;

/**
 * Sizes and limits of one gesture view: the movement area (view minus padding), the image and the
 * largest zoom.
 */
public class Settings {
    /**
     * Set by GestureController and 0 until the view has been measured or has an image.
     */
    int areaW;
    int areaH;
    int imageW;
    int imageH;
    /**
     * Upper zoom limit; GestureController never zooms below the fit, even when this is smaller.
     */
    private float mMaxZoom = 2f;
    private boolean mGesturesEnabled = true;

    public Settings setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
        return this;
    }

    float getMaxZoom() {
        return mMaxZoom;
    }

    /**
     * The user can no longer pan or zoom; the state changes only through the controller.
     */
    public Settings disableGestures() {
        mGesturesEnabled = false;
        return this;
    }

    boolean isGesturesEnabled() {
        return mGesturesEnabled;
    }
}
