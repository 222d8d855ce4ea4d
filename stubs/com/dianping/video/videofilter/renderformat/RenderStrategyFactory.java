// Stand-in for the video SDK's render strategy builder, part of its GL renderer.
package com.dianping.video.videofilter.renderformat;

import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.videofilter.gpuimage.Rotation;

public class RenderStrategyFactory {
    private RenderStrategyModel.ScaleType scaleType = RenderStrategyModel.ScaleType.CENTER_CROP;
    private Rotation rotation = Rotation.NORMAL;
    private int surfaceWidth;
    private int surfaceHeight;
    private int videoWidth;
    private int videoHeight;

    public RenderStrategyFactory(String name) {
    }

    public RenderStrategyFactory setScaleType(RenderStrategyModel.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public RenderStrategyFactory setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public RenderStrategyFactory setSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        return this;
    }

    public RenderStrategyFactory setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        return this;
    }

    public VideoRenderStrategy build() {
        return new VideoRenderStrategy(scaleType, rotation, surfaceWidth, surfaceHeight, videoWidth, videoHeight);
    }
}
