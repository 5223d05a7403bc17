package com.galmenix.android.sdk.module.gesturesview.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmenix.android.sdk.module.gesturesview.GestureController;
import com.galmenix.android.sdk.module.gesturesview.internal.ZoomBounds;
import com.galmenix.android.sdk.module.gesturesview.views.interfaces.GestureView;

/**
 * ImageView drawn through a GestureController's state (matrix scale type).
 */
public class GestureImageView extends ImageView implements GestureView {
    private GestureController mController;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getController();
        // The MATRIX scale type makes the view draw with the controller's matrix instead of its
        // own scaling.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public GestureController getController() {
        if (mController == null) mController = new GestureController(this);
        return mController;
    }

    /**
     * Lets zoom and scroll commands move the image while user gestures are disabled.
     */
    public void openAutoScroll() {
        getController().setAutoScroll(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The area excludes padding, matching the padding offset added in GestureController.apply.
        getController().setArea(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // A size change refits the image and drops any zoom or pan.
        getController().resetState();
    }

    /**
     * A drawable of the same size (a stroke drawn into the same bitmap) keeps zoom and pan.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Covers a call from the ImageView constructor, which can run before mController is
        // assigned.
        if (mController == null) return;
        // A null drawable counts as size 0, which ZoomBounds fits at zoom 1.
        int w = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int h = drawable == null ? 0 : drawable.getIntrinsicHeight();
        // The old size must be read before setImage overwrites it.
        ZoomBounds.ZoomInfo old = getController().getFitZoomInfo();
        getController().setImage(w, h);
        // The same size keeps the state; a new size, e.g. 800x600 becoming 1024x768, resets zoom
        // and pan.
        if (old.imageWidth == w && old.imageHeight == h) getController().apply();
        else getController().resetState();
    }
}
