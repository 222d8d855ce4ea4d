/*
 * Draws an input texture into an offscreen framebuffer through an external-texture filter group,
 * then passes that framebuffer's texture to a DynamicTemplateFilter together with a second
 * texture, and returns the dynamic filter's output. When RenderData is set, it supplies the first
 * pass's size and the dynamic filter's alpha, scale, direction and aspect settings. Without it,
 * the first pass is width*2 × height. updateFilters, called directly or through updateRenderData,
 * must run before render, because it initializes and sizes both filters.
 */
package com.dianping.video.render;

import android.opengl.GLES20;

import com.dianping.video.template.filter.DynamicTemplateFilter;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 类说明：
 * 先把纹理绘制到FBO，再用FBO的texture进行动态模板滤镜的绘制
 */
public class EffectTextureRenderUnit {
    private FloatBuffer texCoordBuffer;
    /**
     * Built with the flip flag false and used for the first pass. texCoordBuffer, built with the
     * flag true, goes to the dynamic filter.
     */
    private FloatBuffer flippedTexCoordBuffer;
    private FloatBuffer vertexBuffer;

    private GPUImageFilterGroupNew filterGroup;

    private DynamicTemplateFilter dynamicFilter;

    private int width;
    private int height;

    private RenderData renderData;

    public EffectTextureRenderUnit(RenderData data, int w, int h){
        renderData = data;
        width = w;
        height = h;

        float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(textureCords).position(0);

        float[] flippedTextureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        flippedTexCoordBuffer = ByteBuffer.allocateDirect(flippedTextureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTexCoordBuffer.put(flippedTextureCords).position(0);


        float[] cube = TemplateConstant.FULL_SCREEN_VERTICES;
        vertexBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(cube).position(0);

        dynamicFilter = new DynamicTemplateFilter();

        // updateFilters destroys and replaces this group.
        filterGroup = new GPUImageFilterGroupNew();
        filterGroup.setUseFrameBuffer(true);
    }

    /**
     * Both fields are set to null, so after release render and updateFilters would dereference
     * null and the unit cannot be reused.
     */
    public void release(){
        if (filterGroup != null) {
            filterGroup.destroy();
            filterGroup = null;
        }
        if (dynamicFilter != null) {
            dynamicFilter.destroy();
            dynamicFilter = null;
        }
    }

    public void updateFilters(boolean forFinalEncode) {

        if (renderData != null) {
            dynamicFilter.setAlphaLeft(renderData.alphaLeft);
            // The texture size is half the data width: data of 1440×1280 gives 720×1280, while the
            // first pass below renders at the full 1440×1280.
            dynamicFilter.setTexSize(renderData.width / 2, renderData.height);
            dynamicFilter.setFboSize(width, height);
            dynamicFilter.setScaleType(renderData.scaleType);
            dynamicFilter.setDirection(renderData.direction);
            dynamicFilter.setAspectType(renderData.aspectType);
        }else {
            // Without RenderData, the texture and FBO sizes are both width×height, while the first
            // pass is sized width*2 × height.
            dynamicFilter.setTexSize(width, height);
            dynamicFilter.setFboSize(width, height);
        }

        dynamicFilter.setRightDirection(forFinalEncode);
        dynamicFilter.init();
        dynamicFilter.setOffscreen(true);
        dynamicFilter.onOutputSizeChanged(width, height);

        // Any earlier group is destroyed here, so each call releases the one it replaces.
        if (filterGroup != null) {
            filterGroup.destroy();
        }
        filterGroup = new GPUImageFilterGroupNew();
        filterGroup.addFilter(new GPUImageExtTexFilter());

        filterGroup.init();

        filterGroup.setOffscreen(true);

        if (renderData != null) {
            filterGroup.onOutputSizeChanged(renderData.width, renderData.height);
        }else {
            filterGroup.onOutputSizeChanged(width * 2, height);
        }
    }


    public int render(int texture, int updateSurface){
        // This must match the size passed to onOutputSizeChanged in updateFilters. Without
        // RenderData it is width*2 × height, so a width of 720 gives 1440; otherwise it is the
        // data's own size.
        int w = width * 2;
        int h = height;
        if (renderData != null) {
            w = renderData.width;
            h = renderData.height;
        }

        // 把所有后滤镜处理后的画面绘制到FBO里
        int[] outOldViewport = new int[4];
        // The current viewport is saved so the first pass can draw at w×h and the caller's
        // viewport can then be put back for the dynamic pass.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, outOldViewport, 0);
        GLES20.glViewport(0, 0, w, h);
        filterGroup.onDraw(texture, vertexBuffer, flippedTexCoordBuffer);
        // 恢复到原有的viewport，才能保证是全屏的
        GLES20.glViewport(outOldViewport[0], outOldViewport[1], outOldViewport[2], outOldViewport[3]);

        // The framebuffer output becomes the dynamic filter's video texture, while updateSurface
        // is drawn as its main input.
        dynamicFilter.setVideoTextureId(filterGroup.getOutputTexture());

        dynamicFilter.onDraw(updateSurface, vertexBuffer, texCoordBuffer);

        return dynamicFilter.getOutputTexture();
    }


    /**
     * Replaces the data and rebuilds both filters. Passing null falls back to sizes based on width
     * and height.
     */
    public void updateRenderData(RenderData data, boolean forFinalEncode) {
        renderData = data;
        updateFilters(forFinalEncode);
    }
}
