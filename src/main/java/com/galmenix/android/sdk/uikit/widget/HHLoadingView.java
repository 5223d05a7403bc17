/*
 * Spinner that draws a 270-degree arc and, while mRunning, advances 12 degrees and redraws after
 * 30 ms, so one turn takes 30 frames, about 0.9 s. The loop lives in onDraw: start() triggers the
 * first frame, and stop() only keeps the next frame from scheduling another.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc: loading spinner.
 */
public class HHLoadingView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mSize;
    private int mAngle;
    private boolean mRunning;

    public HHLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFF3F8CFF);
    }

    /**
     * A positive size forces a square of that many pixels; zero or less falls back to normal
     * measuring.
     */
    public void setSize(int px) {
        mSize = px;
        requestLayout();
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    public void stop() {
        mRunning = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSize > 0) {
            setMeasuredDimension(mSize, mSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is an eighth of the shorter side, at least 2 px.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 8f);
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mRect, mAngle, 270, false, mPaint);
        if (mRunning) {
            mAngle = (mAngle + 12) % 360;
            postInvalidateDelayed(30);
        }
    }
}
