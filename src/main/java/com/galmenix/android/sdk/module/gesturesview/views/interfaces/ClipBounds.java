/*
 * Receives a RectF of bounds to clip an implementing object to.
 */
package com.galmenix.android.sdk.module.gesturesview.views.interfaces;

import android.graphics.RectF;

/**
 * 动画interface
 */
public interface ClipBounds {
    void clipBounds(RectF bounds);
}
