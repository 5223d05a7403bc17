/*
 * Lets an implementing view give callers its ViewPositionAnimator.
 */
package com.galmenix.android.sdk.module.gesturesview.views.interfaces;

import com.galmenix.android.sdk.module.gesturesview.animation.ViewPositionAnimator;

/**
 * 动画接口
 */
public interface AnimatorView {
    ViewPositionAnimator getPositionAnimator();
}
