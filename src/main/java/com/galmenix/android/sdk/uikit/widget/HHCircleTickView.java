/*
 * Draws a done mark whose stroke grows with mProgress from 0 to 1: the first half of the range
 * draws the circle, the second half draws the tick along its path. mProgress starts at 1, so the
 * full mark shows until startTickAnimation replays it over 600 ms.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle then a tick drawn in: the "done" mark.
 */
public class HHCircleTickView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress = 1f;

    public HHCircleTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFF2BB673);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startTickAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing uses a square on the shorter side, anchored at the top-left.
        float size = Math.min(getWidth(), getHeight());
        // Stroke is a sixteenth of the side but at least 2 px; the oval is inset by it so the line
        // stays inside the view.
        float stroke = Math.max(2, size / 16f);
        mPaint.setStrokeWidth(stroke);
        RectF oval = new RectF(stroke, stroke, size - stroke, size - stroke);
        // Sweep doubles progress and caps at 360: at 0.25 the arc covers 180 degrees from the top.
        canvas.drawArc(oval, -90, 360 * Math.min(1f, mProgress * 2), false, mPaint);
        if (mProgress > 0.5f) {
            Path tick = new Path();
            tick.moveTo(size * 0.28f, size * 0.52f);
            tick.lineTo(size * 0.45f, size * 0.68f);
            tick.lineTo(size * 0.73f, size * 0.36f);
            PathMeasure pm = new PathMeasure(tick, false);
            Path part = new Path();
            // The second half of progress maps to 0..1 of the tick's length: at 0.75 half the tick
            // is drawn.
            pm.getSegment(0, pm.getLength() * (mProgress - 0.5f) * 2, part, true);
            canvas.drawPath(part, mPaint);
        }
    }
}
