// Stand-in for the video SDK's render strategy, part of its GL renderer: how a video frame is
// scaled and rotated onto the surface.
package com.dianping.video.videofilter.renderformat;

import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.videofilter.gpuimage.Rotation;

public class VideoRenderStrategy {
    public final RenderStrategyModel.ScaleType scaleType;
    public final Rotation rotation;
    public final int surfaceWidth;
    public final int surfaceHeight;
    public int videoWidth;
    public int videoHeight;

    VideoRenderStrategy(RenderStrategyModel.ScaleType scaleType, Rotation rotation, int surfaceWidth,
                        int surfaceHeight, int videoWidth, int videoHeight) {
        this.scaleType = scaleType;
        this.rotation = rotation;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }
}
