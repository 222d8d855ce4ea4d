// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: GPUImageFilterGroup.
package com.dianping.video.videofilter.gpuimage;

/** The classic filter group: every filter draws through a frame buffer except the last. */
public class GPUImageFilterGroup extends GPUImageFilterGroupNew {
}
