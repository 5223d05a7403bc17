package com.galmenix.android.sdk.module.rts.widget.action;

import com.galmenix.android.sdk.module.gesturesview.GestureController;
import com.galmenix.android.sdk.module.rts.entity.TouchPoint;
import com.orhanobut.logger.Logger;

public class ZoomAction extends ImageAction {

    private float zoom;

    ZoomAction(float focusX, float focusY, float zoom) {
        super(focusX, focusY);
        this.zoom = zoom;
        //放大
        type = 3;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * The target zoom is fitZoom * (1 + zoomChange), centred on the mapped point; the stored zoom
     * is not used here.
     */
    public void applyZoom(GestureController controller,float zoomChange) {
        TouchPoint point = calculatePosition(controller);
        Logger.e("image point x --->"+point.x+" y="+point.y);
        float fitZoom = controller.getFitZoom();
        controller.zoom(fitZoom + zoomChange*fitZoom, point.x, point.y);
    }

    @Override
    public void apply(GestureController controller) {

    }
}
