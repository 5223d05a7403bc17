/*
 * Stroke shape that collects its points into one Android Path and paints it as a round-jointed,
 * anti-aliased outline. Each lineTo extends the same path, so every draw repaints the whole stroke
 * so far.
 */
package com.galmenix.android.sdk.module.rts.doodle.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.orhanobut.logger.Logger;

public class PathShape extends Shape {

    private Path path;
    private Paint paint;

    public PathShape(float x, float y, int color, int strokeWidth) {
        super(x, y, color, strokeWidth);
        path = new Path();
        // Moving and lining to the same point gives the path a zero-length first segment at the
        // start.
        path.moveTo(x, y);
        path.lineTo(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (null == canvas) return;
        Logger.e("RTSPath:OnDraw");
        // The Paint is built on the first draw only, so color and width are fixed from then on.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }


}
