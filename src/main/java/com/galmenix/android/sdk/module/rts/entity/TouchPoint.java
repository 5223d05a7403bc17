/*
 * Point with x and y; the area and margin fields start at zero.
 */
package com.galmenix.android.sdk.module.rts.entity;

public class TouchPoint {
    public float x;
    public float y;
    public float areaWidth;
    public float areaHeight;
    public float marginTop;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
