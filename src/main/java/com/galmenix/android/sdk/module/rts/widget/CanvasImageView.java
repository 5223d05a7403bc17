/*
 * Gesture image view that paints incoming strokes straight onto the bitmap it displays.
 * Transactions dispatch by step: start creates a PathShape from the point, color and width, draw
 * extends it and repaints it onto the bitmap, end drops it. setBitmap must supply the bitmap
 * first; the synchronized methods share the shape field.
 */
package com.galmenix.android.sdk.module.rts.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.galmenix.android.sdk.module.gesturesview.views.GestureImageView;
import com.galmenix.android.sdk.module.rts.doodle.Transaction;
import com.galmenix.android.sdk.module.rts.doodle.shape.PathShape;
import com.galmenix.android.sdk.module.rts.doodle.shape.Shape;
import com.orhanobut.logger.Logger;

public class CanvasImageView extends GestureImageView {

    private Bitmap bitmap;
    public Shape shape;

    public CanvasImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored until both a shape is started and a bitmap is set; each point repaints the whole
     * path onto the bitmap, then sets the bitmap again so the view shows the new stroke.
     */
    public synchronized void appendPoint(float x, float y) {
        if (shape == null || bitmap == null) return;
        shape.lineTo(x, y);
        try {
            Canvas canvas = new Canvas(bitmap);
            shape.draw(canvas);
            setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            Logger.e("OutOfMemoryError");
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public synchronized void startShape(Transaction t) {
        shape = new PathShape(t.x, t.y, t.getColor(), t.getStrokeWidth());
    }

    /**
     * Removes the displayed image, drops the reference and clears Glide's memory cache; an already
     * recycled bitmap is left as is.
     */
    public void releaseBitmap() {
        try {
            if (null != bitmap && !bitmap.isRecycled()) {
                Logger.e("do release bitmap");
                setImageBitmap(null);
                bitmap = null;
                Glide.get(getContext()).clearMemory();
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public synchronized void clearShape() {
            if (shape != null) {
                shape = null;
            }
    }

    // step: 1 start, 2 draw, 3 end
    public synchronized void applyTransaction(Transaction t) {
        // An end step leaves shape null, so later draw steps are ignored until the next start.
        switch (t.step) {
            case 1:
                startShape(t);
                break;
            case 2:
                appendPoint(t.x, t.y);
                break;
            case 3:
                clearShape();
                break;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    /**
     * Builds a rotated copy through a Matrix, shows it and keeps it as the bitmap, so later
     * strokes land on the rotated image.
     */
    public void rotateImage(float angle) {
        try {
            if (bitmap == null) return;
            Logger.e("do rotate image   rotate ---->" + angle);
            Matrix m = new Matrix();
            m.setRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            setImageBitmap(rotated);
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = rotated;
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }


    }

}
