/*
 * Custom view that repaints a DoodleHistory on every draw pass: each finished shape in list order,
 * then the shape in progress, then the PathShape field when it is set. Errors from a shape are
 * caught and logged, so a failing shape ends its own loop or block while the view keeps drawing.
 */
package com.galmenix.android.sdk.module.rts.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.galmenix.android.sdk.module.rts.doodle.shape.PathShape;
import com.galmenix.android.sdk.module.rts.doodle.shape.Shape;
import com.orhanobut.logger.Logger;

public class DoodleView extends View {

    /**
     * Starts empty, so a fresh view draws nothing until shapes are added.
     */
    private DoodleHistory history = new DoodleHistory();
    private PathShape currentPath;

    public DoodleView(Context context) {
        super(context);
        init();
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.e("DoodleView:onDraw");
        // History is painted first so the in-progress shape lands on top of the finished ones.
        drawHistory(canvas);
        try {
            if (history.current != null) {
                history.current.draw(canvas);
            }
            if (currentPath != null) {
                currentPath.draw(canvas);
            }
        } catch (Exception e) {
            Logger.e("onDraw exception:" + e.getMessage());
        }
    }

    private void drawHistory(Canvas canvas) {
        try {
            if (history == null || history.shapes == null) return;
            for (Shape shape : history.shapes) {
                shape.draw(canvas);
            }
        } catch (Exception e) {
            Logger.e("drawHistory exception:" + e.getMessage());
        }
    }
}
