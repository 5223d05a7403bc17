/*
 * Three dots across the centre, three radii apart; while waiting, the dot at mStep is blue and the
 * step moves on every 400 ms from within onDraw. stopWait redraws all dots grey but keeps mStep,
 * so the next wait resumes at that dot.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots lighting in turn while waiting or connecting.
 */
public class WaitView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStep;
    private boolean mWaiting;

    public WaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startWait() {
        mWaiting = true;
        invalidate();
    }

    public void stopWait() {
        mWaiting = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is at most width/8, so the outer dots, whose edges lie 4r from the centre, stay inside
        // the view.
        float r = Math.min(getHeight() / 2f, getWidth() / 8f);
        for (int i = 0; i < 3; i++) {
            mPaint.setColor(mWaiting && i == mStep ? 0xFF3F8CFF : 0xFFCCCCCC);
            canvas.drawCircle(getWidth() / 2f + (i - 1) * r * 3, getHeight() / 2f, r, mPaint);
        }
        if (mWaiting) {
            mStep = (mStep + 1) % 3;
            postInvalidateDelayed(400);
        }
    }
}
