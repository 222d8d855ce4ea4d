// Stand-in for the video SDK's media data models: RenderStrategyModel.
package com.dianping.video.model;

/** How a transcode renders its frames (the render strategy that the SDK's renderer picks). */
public class RenderStrategyModel {
    public enum ScaleType {
        CENTER_CROP
    }
}
