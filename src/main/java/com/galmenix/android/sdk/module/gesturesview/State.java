package com.galmenix.android.sdk.module.gesturesview;

import android.graphics.Matrix;

/**
 * Position of the image in the view: translation in view px and zoom (view px per image px).
 */
public class State {
    float x;
    float y;
    float zoom = 1f;

    public float getZoom() {
        return zoom;
    }

    void get(Matrix matrix) {
        // Scaling comes before the translation, so x and y are view pixels and are not scaled.
        matrix.setScale(zoom, zoom);
        matrix.postTranslate(x, y);
    }
}
