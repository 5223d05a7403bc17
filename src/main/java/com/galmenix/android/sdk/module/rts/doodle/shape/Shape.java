/*
 * Base for drawable shapes: holds start and last point, color and stroke width, and leaves
 * extending and painting to subclasses.
 */
package com.galmenix.android.sdk.module.rts.doodle.shape;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class Shape {

    protected float startX;
    protected float startY;
    protected float lastX;
    protected float lastY;
    protected int color = Color.BLACK;
    protected int strokeWidth;

    Shape(float x, float y, int color, int strokeWidth) {
        this.startX = x;
        this.startY = y;
        // The last point begins at the start point.
        lastX = x;
        lastY = y;
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    public abstract void lineTo(float x, float y);

    public abstract void draw(Canvas canvas);
}
