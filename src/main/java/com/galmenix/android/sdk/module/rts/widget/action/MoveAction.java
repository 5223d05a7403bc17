/*
 * Scrolls the controller by the remote move offset, converted from source pixels to the current
 * on-screen scale.
 */
package com.galmenix.android.sdk.module.rts.widget.action;

import com.galmenix.android.sdk.module.gesturesview.GestureController;
import com.galmenix.android.sdk.module.gesturesview.internal.ZoomBounds;

public class MoveAction extends ImageAction {
    MoveAction(float offsetX, float offsetY) {
        super(offsetX, offsetY);
        //移动
        type = 2;
    }

    @Override
    public void apply(GestureController controller) {
        // Returns early while the source size is unset, since showScale divides by it.
        if (sourceWidth <= 0) {
            return;
        }
        ZoomBounds.ZoomInfo fitZoomInfo = controller.getFitZoomInfo();
        float zoom = controller.getState().getZoom();
        float showScale = fitZoomInfo.imageWidth / sourceWidth;
        //x,y与要影响布局的宽度有关
        float scrollX = offsetX * showScale * zoom;
        float scrollY = offsetY * showScale * zoom;
        controller.scroll(scrollX, scrollY);
    }
}
