package com.galmenix.android.sdk.module.gesturesview.animation;

import com.galmenix.android.sdk.module.gesturesview.views.interfaces.GestureView;

/**
 * Enter/exit animator of a gesture view; the whiteboard never animates, so it only keeps its view.
 */
public class ViewPositionAnimator {
    private final GestureView mView;

    public ViewPositionAnimator(GestureView view) {
        mView = view;
    }
}
