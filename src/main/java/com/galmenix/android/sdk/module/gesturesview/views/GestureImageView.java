package com.galmenix.android.sdk.module.gesturesview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmenix.android.sdk.module.gesturesview.GestureController;
import com.galmenix.android.sdk.module.gesturesview.animation.ViewPositionAnimator;
import com.galmenix.android.sdk.module.gesturesview.internal.ZoomBounds;
import com.galmenix.android.sdk.module.gesturesview.views.interfaces.AnimatorView;
import com.galmenix.android.sdk.module.gesturesview.views.interfaces.ClipBounds;
import com.galmenix.android.sdk.module.gesturesview.views.interfaces.ClipView;
import com.galmenix.android.sdk.module.gesturesview.views.interfaces.GestureView;

/**
 * ImageView drawn through a GestureController's state (matrix scale type).
 */
public class GestureImageView extends ImageView implements GestureView, AnimatorView, ClipView, ClipBounds {
    private GestureController mController;
    private ViewPositionAnimator mPositionAnimator;
    private RectF mClip;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getController();
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public GestureController getController() {
        if (mController == null) mController = new GestureController(this);
        return mController;
    }

    @Override
    public ViewPositionAnimator getPositionAnimator() {
        if (mPositionAnimator == null) mPositionAnimator = new ViewPositionAnimator(this);
        return mPositionAnimator;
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
        getController().setArea(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        getController().resetState();
    }

    /**
     * A drawable of the same size (a stroke drawn into the same bitmap) keeps zoom and pan.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mController == null) return;
        int w = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int h = drawable == null ? 0 : drawable.getIntrinsicHeight();
        ZoomBounds.ZoomInfo old = getController().getFitZoomInfo();
        getController().setImage(w, h);
        if (old.imageWidth == w && old.imageHeight == h) getController().apply();
        else getController().resetState();
    }

    @Override
    public void clipView(RectF clip, float positionAnimatorValue) {
        mClip = clip == null ? null : new RectF(clip);
        invalidate();
    }

    @Override
    public void clipBounds(RectF bounds) {
        clipView(bounds, 0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mClip != null) canvas.clipRect(mClip);
        super.onDraw(canvas);
    }
}
