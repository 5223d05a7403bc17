/*
 * Turns a remote image action's offset, given in source-image pixels, into a point in the local
 * view and lets each subclass apply itself to a GestureController. calculatePosition scales the
 * offset by the image-to-source ratio and the fit zoom, then adds the centring margins.
 * setSourceSize should be called before calculatePosition, because it divides by the source size,
 * which starts at 0.
 */
package com.galmenix.android.sdk.module.rts.widget.action;

import com.galmenix.android.sdk.module.gesturesview.GestureController;
import com.galmenix.android.sdk.module.gesturesview.internal.ZoomBounds;
import com.galmenix.android.sdk.module.rts.entity.TouchPoint;
import com.orhanobut.logger.Logger;

public abstract class ImageAction {
    /**
     * Action kind, default 3; the constructors of the subclasses set 1 for rotate, 2 for move and
     * 3 for zoom.
     */
    public byte type = 3;
    //旋转的角度值，只有type值为1 的旋转动作有用
    public float angle;

    public interface ActionType {
    }

    //移动或放大时对应的点
    protected float offsetX;
    protected float offsetY;

    protected float sourceWidth;
    protected float sourceHeight;

    /**
     * Package-private, so only the factory and subclasses in this package can create actions.
     */
    ImageAction(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setSourceSize(float sourceWidth, float sourceHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public abstract void apply(GestureController controller);

    /**
     * Example: areaW 1000, areaH 800, imageW 500, imageH 500, fitZoom 1.6, sourceWidth 1000 give
     * showScaleW 0.5 and deltaOffsetX (1000 - 800) / 2 = 100, so offsetX 200 maps to 200 * 1.6 *
     * 0.5 + 100 = 260.
     */
    public TouchPoint calculatePosition(GestureController controller) {
        ZoomBounds.ZoomInfo fitZoomInfo = controller.getFitZoomInfo();
        float areaW = fitZoomInfo.areaWidth;
        float areaH = fitZoomInfo.areaHeight;
        float imageW = fitZoomInfo.imageWidth;
        float imageH = fitZoomInfo.imageHeight;

        Logger.e("areaW ------>" + areaW + "areaH =" + areaH);
        Logger.e("imageW ------>" + imageW + "imageH =" + imageH);
        //image 显示比例
        float fitZoom = fitZoomInfo.fitZoom;
        //在areaH高度下，image 显示的高度
        float realShowImageH = imageH * fitZoom;
        // Half the vertical gap left when the fitted image is shorter than the area; it is
        // negative when the image is taller.
        float marginTop = (areaH - realShowImageH) / 2;
        Logger.e("margin top ---->" + marginTop);
        // image宽 / 原始宽
        float showScaleW = imageW / sourceWidth;

        // image高 / 原始高
        float showScaleH = imageH / sourceHeight;
        Logger.e("showScale  ---->" + showScaleW);
        //计算x
        //计算影响偏移的宽度
        float localOffsetX = offsetX * fitZoomInfo.fitZoom * showScaleW;
        //加上宽度被缩小的 偏差
        float deltaOffsetX = (areaW - imageW * fitZoom) / 2;
        float x = localOffsetX + deltaOffsetX;
        //计算y
        float localOffsetY = offsetY * fitZoomInfo.fitZoom * showScaleH;
        float y = localOffsetY + marginTop;

        // The margin and area size travel with the point so callers get them without asking the
        // controller again.
        TouchPoint point = new TouchPoint(x, y);
        point.marginTop = marginTop;
        point.areaWidth = fitZoomInfo.areaWidth;
        point.areaHeight = fitZoomInfo.areaHeight;
        return point;
    }
}
