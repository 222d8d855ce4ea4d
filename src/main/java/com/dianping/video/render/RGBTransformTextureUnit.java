/*
 * Holds a GPUImageRGBAFilter in a one-filter group, passes caller pixel data and sizes to it, and
 * draws textures through the group. The call order is: init to create the filter, draw to
 * initialize and size the group with a current GL context, then uploads and render. render returns
 * the texture id it was given, not the group's output texture.
 */
package com.dianping.video.render;

import android.opengl.GLES20;

import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;
import com.dianping.video.videofilter.gpuimage.GPUImageRGBAFilter;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 类说明：把texture转换为RGB数据
 */
public class RGBTransformTextureUnit {

    private int width;
    private int height;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private GPUImageFilterGroupNew filterGroup;

    private GPUImageRGBAFilter rgbaFilter;

    public RGBTransformTextureUnit(int w, int h){
        width = w;
        height = h;

        float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(textureCords).position(0);

        float[] cube = TemplateConstant.FULL_SCREEN_VERTICES;
        vertexBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(cube).position(0);
    }

    public void release(){
        if (filterGroup != null) {
            filterGroup.destroy();
            filterGroup = null;
        }

        if (rgbaFilter != null) {
            rgbaFilter.destroy();
            rgbaFilter = null;
        }
    }


    /**
     * Must come before draw, uploadBuffer, uploadBytes and setSize, since all of them use
     * filterGroup or rgbaFilter without null checks.
     */
    public void init() {
        filterGroup = new GPUImageFilterGroupNew();
        rgbaFilter = new GPUImageRGBAFilter();
        rgbaFilter.setSize(width, height);
        filterGroup.addFilter(rgbaFilter);
    }

    public void draw() {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filterGroup.init();
        filterGroup.onOutputSizeChanged(width, height);
    }

    /**
     * -1 is returned untouched. Otherwise the group draws the texture and the same id is returned.
     */
    public int render(int textureID) {
        if (textureID == -1) {
            return -1;
        }

        filterGroup.onDraw(textureID, vertexBuffer, texCoordBuffer);
        return textureID;
    }

    public void uploadBuffer(ByteBuffer buffer){
        rgbaFilter.uploadBuffer(buffer);
    }

    public void uploadBytes(byte[] data){
        rgbaFilter.uploadBytes(data);
    }

    /**
     * Resizes only the filter; the group keeps the width×height set in draw, and these fields are
     * unchanged.
     */
    public void setSize(int w, int h){
        rgbaFilter.setSize(w, h);
    }
}
