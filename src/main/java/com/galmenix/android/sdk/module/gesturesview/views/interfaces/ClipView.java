/*
 * Receives a clip rectangle along with the position animator's current value.
 */
package com.galmenix.android.sdk.module.gesturesview.views.interfaces;

import android.graphics.RectF;

/**
 * 剪切接口
 */
public interface ClipView {
    void clipView(RectF clip, float positionAnimatorValue);
}
