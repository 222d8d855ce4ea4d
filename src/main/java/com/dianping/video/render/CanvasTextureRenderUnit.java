/*
 * Builds and runs a blur chain for a canvas layer: a first stage that either takes an external
 * texture or passes the image through, a shrink by scales[0], four blur passes that alternate
 * horizontal and vertical shaders, then an enlarge by scales[1]. setupFilters assembles the group,
 * draw sets GL state and initializes and sizes the group to width×height, and render pushes a
 * texture through it. setupFilters must run before draw and render, since both dereference
 * filterGroup without a null check.
 */
package com.dianping.video.render;

import android.opengl.GLES20;

import com.dianping.video.template.filter.BaseTemplateFilter;
import com.dianping.video.template.filter.CommonTemplateFilter;
import com.dianping.video.template.model.material.extra.CanvasMaterial;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * 类说明：用于处理画布图层的滤镜，处理视频前后缩放-->blur特效
 */
public class CanvasTextureRenderUnit {

    private int width;
    private int height;

    /**
     * scales[0] is applied before the blur passes and scales[1] after them; with the defaults 0.25
     * × 4 = 1, so the output returns to the starting scale.
     */
    private float[] scales = {0.25f, 4f};

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    
    private GPUImageFilterGroupNew filterGroup;

    private CanvasMaterial material;
    
    /**
     * Set only when setupFilters is called with isNeedExt true; setTransformMatrix forwards its
     * matrix here.
     */
    private GPUImageExtTexFilter extTexFilter;
    
    /**
     * Even pass indices use the horizontal shader and odd ones use the vertical shader, so 4
     * passes give two horizontal/vertical pairs.
     */
    private static final int BLUR_PASS_COUNT = 4;

    public CanvasTextureRenderUnit(CanvasMaterial material, int w, int h){
        width = w;
        height = h;
        this.material = material;

        float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(textureCords).position(0);

        float[] cube = TemplateConstant.FULL_SCREEN_VERTICES;
        vertexBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(cube).position(0);
    }

    /**
     * Start and end values are equal for both axes and for alpha, so the pass applies one fixed,
     * uniform scale at full opacity. The shader paths are reloaded on every call.
     */
    private void addScaleFilter(float scale){
        List<String> paths = TemplateRenderUtils.loadShaders("default.vsh", "transform_fragment.fsh", true);
        BaseTemplateFilter filter = new CommonTemplateFilter(paths.get(0), paths.get(1));
        filter.setUniformFloat("start_scale_x", scale);
        filter.setUniformFloat("end_scale_x", scale);
        filter.setUniformFloat("start_scale_y", scale);
        filter.setUniformFloat("end_scale_y", scale);

        filter.setUniformFloat("start_alpha", 1f);
        filter.setUniformFloat("end_alpha", 1f);
        filterGroup.addFilter(filter);
    }

    public void release(){
        if (filterGroup != null) {
            filterGroup.destroy();
            filterGroup = null;
        }
    }

    /**
     * Calls release first so that a repeated setup replaces the old group instead of stacking
     * filters onto it.
     */
    public void setupFilters(boolean isNeedExt) {
        release();
        filterGroup = new GPUImageFilterGroupNew();
        if (isNeedExt) {
            extTexFilter = new GPUImageExtTexFilter();
            filterGroup.addFilter(extTexFilter);
        }else{
            filterGroup.addFilter(new GPUImageFilter());
        }

        // Each shader pair is loaded once here, and every blur filter in the loop reuses the
        // matching pair.
        List<String> blurryPaths1 = TemplateRenderUtils.loadShaders("default.vsh", "blurry_fragment_horizontal.fsh", true);
        List<String> blurryPaths2 = TemplateRenderUtils.loadShaders("default.vsh", "blurry_fragment_vertical.fsh", true);

        // 缩小
        addScaleFilter(scales[0]);

        for (int i = 0; i < BLUR_PASS_COUNT; i++) {
            List<String> blurryPaths;
            // For i = 0..3 this picks horizontal, vertical, horizontal, vertical.
            if (i % 2 == 0) {
                blurryPaths = blurryPaths1;
            }else{
                blurryPaths = blurryPaths2;
            }
            BaseTemplateFilter filter = new CommonTemplateFilter(blurryPaths.get(0), blurryPaths.get(1));
            filterGroup.addFilter(filter);
        }

        // 放大到普通画布大小
        addScaleFilter(scales[1]);
    }

    /**
     * -1 means there is no texture and is handed straight back. Any other id returns the group's
     * output texture, not the input id.
     */
    public int render(int textureId){
        if (textureId == -1) {
            return -1;
        }
        filterGroup.onDraw(textureId, vertexBuffer, texCoordBuffer);
        return filterGroup.getOutputTexture();
    }


    /**
     * Draws nothing itself: it sets the clear colour, turns off depth testing, then initializes
     * the group and sizes it to width×height. It needs a current GL context and a group built by
     * setupFilters.
     */
    public void draw() {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filterGroup.init();
        filterGroup.onOutputSizeChanged(width, height);
    }

    public void setTransformMatrix(float[] transformMatrix){
        if (extTexFilter != null) {
            extTexFilter.setTransformMatrix(transformMatrix);
        }
    }

    /**
     * Keeps the caller's array by reference. It is read only in setupFilters, so a change applies
     * on the next setup, and the array needs at least two elements.
     */
    public void setScales(float[] scales){
        this.scales = scales;
    }
}
