/*
 * Remembers the measure specs, layout bounds and camera settings last given to a camera view so
 * they can be replayed onto an AbsCameraView. Package-private save methods record each value as it
 * arrives, getters expose them, and applyTo pushes them all onto a view in one pass.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import com.sankuai.saas.foundation.media.camera.AbsCameraView;

public class CameraViewParams {

    /**
     * 宽度的测量模式
     */
    int widthMeasureSpec = 0;
    /**
     * 高度的测量模式
     */
    int heightMeasureSpec = 0;
    /**
     * 左
     */
    int left = 0;
    /**
     * 上
     */
    int top = 0;
    /**
     * 右
     */
    int right = 0;
    /**
     * 下
     */
    int bottom = 0;
    /**
     * 默认使用后置摄像头
     */
    boolean useFront = false;
    /**
     * 闪光模式
     */
    AbsCameraView.FlashMode flashMode = AbsCameraView.FlashMode.AUTO;
    /**
     * <p>
     * aspectType 用来表示图片裁切的比例
     * aspectType = AspectType.Vertical_9_16; 输出9：16的图片
     * */
    AbsCameraView.AspectType aspectType = AbsCameraView.AspectType.Vertical_9_16;

    /**
     * Measures before laying out, as Android views expect; with nothing saved yet the 0 specs are
     * UNSPECIFIED with size 0 and the bounds are an empty rectangle at the origin.
     */
    void applyTo(AbsCameraView cameraView) {
        cameraView.measure(widthMeasureSpec, heightMeasureSpec);
        cameraView.layout(left, top, right, bottom);

        // Flash, front camera and aspect are reapplied on every call, even when unchanged, so a
        // fresh view takes on the saved state.
        cameraView.setFlashMode(flashMode);
        cameraView.toggleFrontCamera(useFront);
        cameraView.updateAspectType(aspectType);
    }

    void saveLayout(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    void saveMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
    }

    public AbsCameraView.AspectType getAspectType() {
        return aspectType;
    }

    public int getBottom() {
        return bottom;
    }

    public AbsCameraView.FlashMode getFlashMode() {
        return flashMode;
    }

    public int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getWidthMeasureSpec() {
        return widthMeasureSpec;
    }

    public boolean isUseFront() {
        return useFront;
    }

    void saveAspectType(AbsCameraView.AspectType aspectType) {
        this.aspectType = aspectType;
    }

    void saveFlashMode(AbsCameraView.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    void saveUseFront(boolean useFront) {
        this.useFront = useFront;
    }

}
