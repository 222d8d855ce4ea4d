/*
 * Draws a transition between a source texture and an extra texture with one CommonTemplateFilter.
 * Its shaders and parameters come from a TransitionMaterial when one is set, and from a default
 * multi-texture shader otherwise. Call setTransitionMaterial and setStartTime before setupFilter,
 * which compiles, configures and sizes the filter. After that, updateProgress sets the "progress"
 * uniform for each frame and renderTransition draws offscreen.
 */
package com.dianping.video.render;

import com.dianping.video.template.filter.CommonTemplateFilter;
import com.dianping.video.template.model.material.extra.TransitionMaterial;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：转场效果
 */
public class MultiTextureRenderUnit {
    /**
     * updateProgress multiplies this value, together with the material offset, by 1000 before
     * comparing it with the progress value.
     */
    private long startTime;

    /**
     * Filled by parseParams in setupFilter; only endJsonList is applied as static parameters.
     */
    private ArrayList<JsonObject> startJsonList = new ArrayList<>();
    private ArrayList<JsonObject> endJsonList = new ArrayList<>();

    private CommonTemplateFilter filter;
    private TransitionMaterial transitionMaterial;

    private FloatBuffer texCoordBuffer;
    private FloatBuffer vertexBuffer;

    private int width;
    private int height;

    public MultiTextureRenderUnit(int w, int h){
        width = w;
        height = h;

        float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(textureCords).position(0);

        float[] cube = TemplateConstant.FULL_SCREEN_VERTICES;
        vertexBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(cube).position(0);
    }

    /**
     * If there is no extra texture (-1) or setupFilter has not run, the source id is returned
     * unchanged and nothing is drawn.
     */
    public int renderTransition(int srcID, int extraID){
        // 有额外纹理时，与源纹理一起绘制转场
        if (extraID != -1 && filter != null) {
            filter.setExtraTextureId(extraID);
            filter.onDraw(srcID, vertexBuffer, texCoordBuffer);
            return filter.getOutputTexture();
        }
        return srcID;
    }

    public void setupFilter(){
        if (transitionMaterial != null) {
            // The material's isEnabled flag fills the third loadShaders argument, the same slot
            // the default path sets to true.
            List<String> paths = TemplateRenderUtils.loadShaders(transitionMaterial.getVertexShader(), transitionMaterial.getFragmentShader(), transitionMaterial.isEnabled());
            filter = new CommonTemplateFilter(paths.get(0), paths.get(1));
        }else {
            List<String> paths = TemplateRenderUtils.loadShaders("default.vsh", "multi_fragment.fsh", true);
            filter = new CommonTemplateFilter(paths.get(0), paths.get(1));
        }

        // The filter is initialized before its static parameters are applied and its output is
        // sized.
        filter.init();

        if (transitionMaterial != null) {
            TemplateRenderUtils.parseParams(endJsonList, startJsonList, transitionMaterial.getVertexParams(), transitionMaterial.getFragmentParams());
            TemplateRenderUtils.applyStaticParams(filter, endJsonList);
        }

        filter.setOffscreen(true);
        filter.onOutputSizeChanged(width, height);
    }

    public void release(){
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
    }

    public void updateProgress(long progress) {
        if (transitionMaterial == null) {
            return;
        }
        long curTime = progress;
        // percentage = (progress − (offset + startTime)×1000) / (index×1000). For example, offset
        // 2, startTime 3, index 1 and progress 5500 give (5500 − 5000)/1000 = 0.5. The result is
        // not clamped, so it is negative before the start and above 1 after the end.
        float percentage = (curTime - (transitionMaterial.getOffset() + startTime) * 1000L) * 1.0f / (transitionMaterial.getIndex() * 1000);

        // filter is used without a null check, so setupFilter must already have run.
        filter.setUniformFloat("progress", percentage);
    }

    public void setStartTime(long start){
        startTime = start;
    }

    /**
     * The material is used by setupFilter on its next call, and by updateProgress at once.
     */
    public void setTransitionMaterial(TransitionMaterial material){
        transitionMaterial = material;
    }
}
