package com.galmenix.android.sdk.module.gesturesview.animation;

/**
 * Enter/exit animator of a gesture view.
 */
public class ViewPositionAnimator {
}
