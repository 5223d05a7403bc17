/*
 * Holds only a rotation angle in the inherited field; apply does nothing, so the caller that reads
 * type 1 must rotate.
 */
package com.galmenix.android.sdk.module.rts.widget.action;

import com.galmenix.android.sdk.module.gesturesview.GestureController;

public class RotateAction extends ImageAction {
    RotateAction(float angle) {
        super(0, 0);
        this.angle = angle;
        //旋转
        type = 1;
    }

    @Override
    public void apply(GestureController controller) {
        //旋转不在此处执行
    }
}
