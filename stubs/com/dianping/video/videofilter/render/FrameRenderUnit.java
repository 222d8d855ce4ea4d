// Stand-in for the video SDK's frame render unit, its GL renderer: it keeps the filter chain that a
// frame would be drawn with; it draws nothing.
package com.dianping.video.videofilter.render;

import android.content.Context;

import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.renderformat.VideoRenderStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FrameRenderUnit {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public FrameRenderUnit(VideoRenderStrategy strategy, WeakReference<Context> context) {
    }

    public void init() {
    }

    public void setTransformMatrix(float[] matrix) {
    }

    public void addFilter(int group, int index, GPUImageFilter filter) {
        filters.add(Math.max(0, Math.min(index, filters.size())), filter);
    }

    public void removeFilter(int group, GPUImageFilter filter) {
        filters.remove(filter);
    }

    public void setFilter(GPUImageFilter filter) {
        filters.clear();
        if (filter != null) {
            filters.add(filter);
        }
    }

    public void setFlip(Rotation rotation, boolean horizontal, boolean vertical) {
    }

    public void reset() {
    }

    public void setSurfaceSize(int width, int height) {
    }

    public void drawFrame(int textureId, int width, int height) {
    }
}
