package com.galmenix.android.sdk.module.gesturesview.internal;

/**
 * Fit computation of a gesture view: the zoom at which the whole image fits the movement area.
 */
public class ZoomBounds {

    /**
     * Also returns the sizes it used, so a caller can compare them with a new image size.
     */
    public static ZoomInfo fit(float areaWidth, float areaHeight, float imageWidth, float imageHeight) {
        ZoomInfo info = new ZoomInfo();
        info.areaWidth = areaWidth;
        info.areaHeight = areaHeight;
        info.imageWidth = imageWidth;
        info.imageHeight = imageHeight;
        // Without sizes there is nothing to fit, so the image stays at its own scale.
        if (areaWidth == 0 || areaHeight == 0 || imageWidth == 0 || imageHeight == 0) {
            info.fitZoom = 1f;
        } else {
            // The smaller ratio makes both sides fit: area 1000x500 and image 2000x2000 give
            // min(0.5, 0.25) = 0.25.
            info.fitZoom = Math.min(areaWidth / imageWidth, areaHeight / imageHeight);
        }
        return info;
    }

    public static class ZoomInfo {
        public float areaWidth;
        public float areaHeight;
        public float imageWidth;
        public float imageHeight;
        public float fitZoom;
    }
}
