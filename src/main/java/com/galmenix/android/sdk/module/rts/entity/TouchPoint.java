package com.galmenix.android.sdk.module.rts.entity;

public class TouchPoint {
    public float x;
    public float y;
    public float scaleX;
    public float scaleY;
    public float rotation;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
