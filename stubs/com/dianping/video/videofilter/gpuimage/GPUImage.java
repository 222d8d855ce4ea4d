// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: GPUImage.
package com.dianping.video.videofilter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies a filter to a still image. This stand-in has no offscreen GL context of its own, so the
 * image comes back as given (a copy), unfiltered.
 */
public class GPUImage {

    private final Context context;
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        if (image == null || image.isRecycled()) {
            return null;
        }
        return image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, true);
    }
}
