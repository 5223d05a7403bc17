/*
 * Image width and height with a URL; transpose swaps the two, and reset restores the constructor's
 * values however many swaps came between.
 */
package com.galmenix.android.sdk.module.rts.entity;

public class FlippableSize {
    public float width;
    public float height;
    private float savedWidth;
    private float savedHeight;
    public String url;
  public FlippableSize(String url, float width, float height) {
      this.url = url;
      this.width = width;
      this.height = height;
      this.savedHeight = height;
      this.savedWidth = width;
  }

  public void transpose() {
      float temp = width;
      width = height;
      height = temp;
  }

    public void reset() {
            height = savedHeight;
            width = savedWidth;
    }
}
