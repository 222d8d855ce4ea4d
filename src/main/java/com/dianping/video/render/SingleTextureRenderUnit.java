/*
 * Applies one source texture's effect chain for each frame: the optional external-texture and HDR
 * passes, a scale pass, the time-windowed template materials, and then stickers. initResources
 * turns the materials in RenderData into cached filters keyed by material, along with their static
 * and dynamic shader parameters. renderFrame must run before renderTexture for each frame. It
 * rebuilds the filter group when the set of active materials changes, and otherwise only refreshes
 * the progress uniform. renderTexture then draws through the group and hands the result to the
 * sticker unit. A canvas material renders separately, and its output texture goes to the scale
 * filter as a background.
 */
package com.dianping.video.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.dianping.video.hdr.GPUImageHdrFilter;
import com.dianping.video.template.filter.CommonTemplateFilter;
import com.dianping.video.template.model.TemplateExtraMaterial;
import com.dianping.video.template.model.material.extra.AnimationMaterial;
import com.dianping.video.template.model.material.extra.CanvasMaterial;
import com.dianping.video.template.model.material.extra.FilterMaterial;
import com.dianping.video.template.model.material.extra.SectionEffectMaterial;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.template.utils.TextureImageUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;
import com.dianping.video.videofilter.gpuimage.GPUImageLookupFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageScaleFilter;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.dianping.video.videofilter.sticker.StickerInfo;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleTextureRenderUnit {

    /**
     * Full-screen quad positions, filled once in initResources.
     */
    private FloatBuffer vertexBuffer;
    /**
     * Texture coordinates: rotated to match renderData.rotation in initResources, then replaced
     * once by vertically flipped coordinates in setTransform.
     */
    private FloatBuffer textureBuffer;
    private RenderData renderData;
    private GPUImageFilterGroupNew filterGroup;
    private GPUImageExtTexFilter extTexFilter;
    private GPUImageScaleFilter scaleFilter;
    /**
     * Filter built for each material that could be turned into one; canvas materials and skipped
     * shaders have no entry.
     */
    private HashMap<TemplateExtraMaterial, GPUImageFilter> materialFilters = new HashMap<TemplateExtraMaterial, GPUImageFilter>();
    /**
     * Parameter lists keyed by material name rather than by material, so two materials with the
     * same name share one entry and the later one wins.
     */
    private HashMap<String, ArrayList<JsonObject>> dynamicParams = new HashMap<String, ArrayList<JsonObject>>();
    private HashMap<String, ArrayList<JsonObject>> staticParams = new HashMap<String, ArrayList<JsonObject>>();
    private List<TemplateExtraMaterial> materials;
    /**
     * Names of the materials whose filters are in the current group, in the order they were added;
     * compared against the active set each frame.
     */
    private List<String> appliedMaterialIds = new ArrayList<String>();
    /**
     * Scratch copy of appliedMaterialIds that needsRebuild consumes, so the applied list itself is
     * left untouched.
     */
    private List<String> remainingMaterialIds = new ArrayList<String>();
    /**
     * Set when any material has a positive duration; without one, the active set cannot change
     * after the first build.
     */
    private boolean hasTimedMaterial;
    private CanvasTextureRenderUnit canvasRenderUnit;
    private StickerRenderUnit stickerRenderUnit;
    private TextureImageUtils textureImageUtils;
    private int outputWidth;
    private int outputHeight;
    /**
     * Guards setTransform so the flipped coordinates are installed only once per initResources or
     * release cycle.
     */
    private boolean mTexCoordInited;

    public SingleTextureRenderUnit(RenderData renderData, int outputWidth, int outputHeight) {
        this.renderData = renderData;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    /**
     * Offset and duration are in milliseconds and presentation time in microseconds, hence the
     * factor of 1000. For example, offset 500 and timeOffset 1000 give a start of 1,500,000 us,
     * and with index 2000 a frame at 2,500,000 us yields 1,000,000 / 2,000,000 = 0.5. Section
     * effects loop instead: with index 1000 the same start and a frame at 3,700,000 give 2,200,000
     * % 1,000,000 = 200,000, so progress is 0.2.
     */
    private float getMaterialProgress(long presentationTimeUs, TemplateExtraMaterial material) {
        long startTimeUs = (material.getOffset() + renderData.timeOffset) * 1000L;
        float progress;
        float interval;
        if (material instanceof SectionEffectMaterial) {
            long loopDuring = (long) (((SectionEffectMaterial) material).getIndex() * 1000);
            progress = (presentationTimeUs - startTimeUs) * 1.0f % loopDuring;
            interval = (float) loopDuring;
        } else {
            progress = (presentationTimeUs - startTimeUs) * 1.0f;
            interval = (float) (material.getIndex() * 1000);
        }
        return progress / interval;
    }

    /**
     * After it is first created, the scale filter is re-added unchanged on every rebuild, so later
     * changes to the sizes in renderData do not reach it until release clears it.
     */
    private void setupScaleFilter() {
        if (scaleFilter != null) {
            filterGroup.addFilter(scaleFilter);
            return;
        }
        if (renderData.height == 0) {
            // 宽高为0 说明没有初始化
            renderData.height = outputHeight;
            renderData.width = outputWidth;
        }
        int currentWidth = renderData.width;
        int currentHeight = renderData.height;
        // Sides are swapped for quarter turns so the aspect check compares the displayed shape.
        // For example, 1920x1080 at 90 degrees becomes 1080x1920. With a 720x1280 output,
        // 1080*1280 equals 1920*720, so no scale pass is added. At 0 degrees, 1920*1280 differs
        // from 1080*720, so one is added.
        if (renderData.rotation == 90 || renderData.rotation == 270) {
            int temp = currentHeight;
            currentHeight = currentWidth;
            currentWidth = temp;
        }
        int needWidth = renderData.targetWidth > 0 ? renderData.targetWidth : outputWidth;
        int needHeight = renderData.targetHeight > 0 ? renderData.targetHeight : outputHeight;
        // A scale pass is needed only when the target size differs from the output or the aspect
        // ratios differ; the cross-multiplication avoids integer division.
        if (needWidth != outputWidth || needHeight != outputHeight || currentWidth * needHeight != currentHeight * needWidth) {
            scaleFilter = new GPUImageScaleFilter();
            scaleFilter.setScaleMode(renderData.scaleMode);
            scaleFilter.setInputSize(currentWidth, currentHeight);
            scaleFilter.setTargetSize(needWidth, needHeight);
            // With no target size given, both factors are 1.
            scaleFilter.setScale((float) outputWidth / needWidth, (float) outputHeight / needHeight);
            filterGroup.addFilter(scaleFilter);
        }
    }

    /**
     * A negative duration means the material stays active for the whole timeline. Otherwise the
     * window is half-open, [start, start + duration), so a zero duration is never active.
     */
    private boolean isMaterialActive(long presentationTimeUs, TemplateExtraMaterial material) {
        if (material.getIndex() < 0) {
            return true;
        }
        long startTimeUs = (material.getOffset() + renderData.timeOffset) * 1000L;
        long endTimeUs = startTimeUs + (long) material.getIndex() * 1000;
        if (presentationTimeUs < startTimeUs || presentationTimeUs >= endTimeUs) {
            return false;
        }
        return true;
    }

    /**
     * A rebuild is needed when an active material's name is not among the applied ones, or when an
     * applied name is left unmatched, meaning that material has dropped out. Matching removes one
     * name per active material, so duplicate names are counted rather than merged.
     */
    private boolean needsRebuild(long presentationTimeUs) {
        if (filterGroup == null) {
            return true;
        }
        if (materials.size() == 0) {
            return false;
        }
        if (!hasTimedMaterial) {
            return false;
        }
        remainingMaterialIds.clear();
        remainingMaterialIds.addAll(appliedMaterialIds);
        for (TemplateExtraMaterial material : materials) {
            if (isMaterialActive(presentationTimeUs, material)) {
                String id = material.getName();
                if (remainingMaterialIds.contains(id)) {
                    remainingMaterialIds.remove(id);
                } else {
                    return true;
                }
            }
        }
        if (remainingMaterialIds.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * A new group needs init and an output size before its first onDraw, so renderFrame calls this
     * straight after every rebuild. The canvas is drawn first so its texture is ready for the
     * scale filter.
     */
    private void clearFrame() {
        if (canvasRenderUnit != null) {
            canvasRenderUnit.draw();
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filterGroup.init();
        filterGroup.onOutputSizeChanged(outputWidth, outputHeight);
    }

    /**
     * Filter order is the render order. The external-texture pass and optional HDR pass come
     * first, then a plain pass when the input is rotated, then scaling, then the active materials
     * in list order. The previous group is destroyed before the new one is built, and extTexFilter
     * is kept and re-added.
     */
    private void rebuildFilters(long presentationTimeUs) {
        if (filterGroup != null) {
            filterGroup.destroy();
        }
        filterGroup = new GPUImageFilterGroupNew();
        filterGroup.setOffscreen(true);

        if (renderData.isExternalTexture) {
            if (extTexFilter == null) {
                extTexFilter = new GPUImageExtTexFilter();
            }
            filterGroup.addFilter(extTexFilter);
            if (renderData.hdrInfo != null && renderData.hdrInfo.isHdr10) {
                filterGroup.addFilter(new GPUImageHdrFilter(renderData.hdrInfo));
            }
        } else if (renderData.rotation != 0) {
            GPUImageFilter optionFilter = new GPUImageFilter();
            filterGroup.addFilter(optionFilter);
        }

        setupScaleFilter();
        appliedMaterialIds.clear();
        // 添加渲染的资料特效
        for (TemplateExtraMaterial material : materials) {
            if (isMaterialActive(presentationTimeUs, material)) {
                GPUImageFilter filter = materialFilters.get(material);
                // Only shader-based materials carry parameters. Static values are set once per
                // rebuild, and each dynamic entry is interpolated at the material's current
                // progress.
                if (filter instanceof CommonTemplateFilter) {
                    // 对于动态参数 需要设置当前进度
                    ArrayList<JsonObject> staticParamArr = staticParams.get(material.getName());
                    if (staticParamArr != null) {
                        TemplateRenderUtils.applyStaticParams((CommonTemplateFilter) filter, staticParamArr);
                    }
                    ArrayList<JsonObject> dynamicParamArr = dynamicParams.get(material.getName());
                    if (dynamicParamArr != null) {
                        for (int i = 0; i < dynamicParamArr.size(); i++) {
                            JsonObject obj = dynamicParamArr.get(i);
                            float progress = getMaterialProgress(presentationTimeUs, material);
                            TemplateRenderUtils.applyDynamicParam((CommonTemplateFilter) filter, obj, progress);
                        }
                    }
                }
                filterGroup.addFilter(filter);
                appliedMaterialIds.add(material.getName());
            }
        }
        // 兜底策略 如果没有滤镜时使用NONE
        if (filterGroup.getFilters().size() == 0) {
            GPUImageFilter none = new GPUImageFilter();
            filterGroup.addFilter(none);
        }
    }

    /**
     * Only the "progress" uniform changes between rebuilds; other dynamic parameters keep the
     * values they were given at the last rebuild. Each filter is mapped back to its material by
     * searching materialFilters.
     */
    private void updateProgress(long presentationTimeUs) {
        // 使用原来的filter更新progress
        for (GPUImageFilter filter : filterGroup.getFilters()) {
            if (!(filter instanceof CommonTemplateFilter)) {
                continue;
            }
            for (TemplateExtraMaterial material : materialFilters.keySet()) {
                if (filter.equals(materialFilters.get(material))) {
                    float progress = getMaterialProgress(presentationTimeUs, material);
                    ((CommonTemplateFilter) filter).setUniformFloat("progress", progress);
                    break;
                }
            }
        }
    }

    /**
     * Nulling scaleFilter and extTexFilter makes the next rebuild create new ones. The image
     * helper is released only when a sticker unit exists, since that is the only case in which it
     * was created.
     */
    public void release() {
        if (filterGroup != null) {
            filterGroup.destroy();
            filterGroup = null;
            scaleFilter = null;
            extTexFilter = null;
        }
        if (canvasRenderUnit != null) {
            canvasRenderUnit.release();
            canvasRenderUnit = null;
        }
        if (stickerRenderUnit != null) {
            stickerRenderUnit.release();
            stickerRenderUnit = null;
            textureImageUtils.release();
        }
        mTexCoordInited = false;
    }

    /**
     * Must run before the first renderFrame because it fills materials and the filter caches.
     * Materials whose shaders do not load as exactly two strings, and lookup filters whose bitmap
     * is recycled, are skipped and get no filter.
     */
    public void initResources() {
        mTexCoordInited = false;
        float texture[] = TextureRotationUtil.getRotation(Rotation.fromInt(renderData.rotation), false, false);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(texture).position(0);

        vertexBuffer = ByteBuffer.allocateDirect(TemplateConstant.FULL_SCREEN_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(TemplateConstant.FULL_SCREEN_VERTICES).position(0);

        // 初始化filter缓存
        materials = renderData.extraMaterials != null ? renderData.extraMaterials : new ArrayList<TemplateExtraMaterial>();
        if (materials != null) {
            for (TemplateExtraMaterial material : materials) {
                if (material.getIndex() > 0) {
                    hasTimedMaterial = true;
                }
                if (material instanceof AnimationMaterial) {
                    AnimationMaterial animationMaterial = (AnimationMaterial) material;
                    String vertextShader = animationMaterial.getVertexShader();
                    String fragmentShader = animationMaterial.getFragmentShader();
                    if (!TextUtils.isEmpty(vertextShader) && !TextUtils.isEmpty(fragmentShader)) {
                        List<String> libs = TemplateRenderUtils.loadShaders(vertextShader, fragmentShader, material.isEnabled());
                        if (libs.size() != 2) {
                            continue;
                        }
                        CommonTemplateFilter filter = new CommonTemplateFilter(libs.get(0), libs.get(1));
                        ArrayList<JsonObject> dynamicParamArr = new ArrayList<JsonObject>();
                        ArrayList<JsonObject> staticParamArr = new ArrayList<JsonObject>();
                        materialFilters.put(material, filter);
                        TemplateRenderUtils.parseParams(staticParamArr, dynamicParamArr, animationMaterial.getVertexParams(), animationMaterial.getFragmentParams());
                        staticParams.put(material.getName(), staticParamArr);
                        dynamicParams.put(material.getName(), dynamicParamArr);
                    }
                } else if (material instanceof CanvasMaterial) {
                    canvasRenderUnit = new CanvasTextureRenderUnit((CanvasMaterial) material, outputWidth, outputHeight);
                    canvasRenderUnit.setupFilters(renderData.isExternalTexture);
                } else if (material instanceof SectionEffectMaterial) {
                    SectionEffectMaterial chunkEffectMaterial = (SectionEffectMaterial) material;
                    String vertextShader = chunkEffectMaterial.getVertexShader();
                    String fragmentShader = chunkEffectMaterial.getFragmentShader();
                    if (!TextUtils.isEmpty(vertextShader) && !TextUtils.isEmpty(fragmentShader)) {
                        List<String> libs = TemplateRenderUtils.loadShaders(vertextShader, fragmentShader, material.isEnabled());
                        if (libs.size() != 2) {
                            continue;
                        }
                        CommonTemplateFilter filter = new CommonTemplateFilter(libs.get(0), libs.get(1));
                        ArrayList<JsonObject> dynamicParamArr = new ArrayList<JsonObject>();
                        ArrayList<JsonObject> staticParamArr = new ArrayList<JsonObject>();
                        materialFilters.put(material, filter);
                        TemplateRenderUtils.parseParams(staticParamArr, dynamicParamArr, chunkEffectMaterial.getVertexParams(), chunkEffectMaterial.getFragmentParams());
                        staticParams.put(material.getName(), staticParamArr);
                        dynamicParams.put(material.getName(), dynamicParamArr);
                    }
                } else if (material instanceof FilterMaterial) {
                    try {
                        Bitmap lookupBitmap;
                        // The material's own bitmap takes precedence; otherwise the lookup table
                        // is loaded by filter name. Any exception drops this one material and
                        // leaves the others in place.
                        if (((FilterMaterial) material).getBitmap() == null) {
                            lookupBitmap = TemplateRenderUtils.loadLookupBitmap(((FilterMaterial) material).getFilterName());
                        } else {
                            lookupBitmap = ((FilterMaterial) material).getBitmap();
                        }
                        GPUImageLookupFilter filter = new GPUImageLookupFilter();
                        if (lookupBitmap != null && lookupBitmap.isRecycled()) {
                            continue;
                        }
                        filter.setBitmap(lookupBitmap);
                        filter.setIntensity(((FilterMaterial) material).getIntensity());
                        materialFilters.put(material, filter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        List<StickerInfo> listStickerInfo = renderData.stickerInfos;
        // The image helper is sized to the sticker count and must be attached before prepare and
        // any updateFrame call.
        if (listStickerInfo != null && listStickerInfo.size() > 0) {
            stickerRenderUnit = new StickerRenderUnit(renderData.stickerInfos, outputWidth, outputHeight);
            textureImageUtils = new TextureImageUtils(renderData.stickerInfos.size());
            stickerRenderUnit.setImageUtils(textureImageUtils);
            stickerRenderUnit.prepare();
        }
    }

    /**
     * An id of -1 is passed through as "no texture". filterGroup is created only in renderFrame,
     * so that must have run first.
     */
    public int renderTexture(int textureId) {
        if (textureId == -1) {
            return -1;
        }
        // The canvas background can be composited only through the scale pass, so without a scale
        // filter it is not used.
        if (canvasRenderUnit != null && scaleFilter != null) {
            int canvasTextureId = canvasRenderUnit.render(textureId);
            scaleFilter.setCanvasTextureId(canvasTextureId);
        }
        filterGroup.onDraw(textureId, vertexBuffer, textureBuffer);
        int renderedTextureId = filterGroup.getOutputTexture();
        if (stickerRenderUnit != null) {
            renderedTextureId = stickerRenderUnit.processTexture(renderedTextureId);
        }
        return renderedTextureId;
    }

    /**
     * Only the resources are rebuilt. The current filter group stays until needsRebuild reports a
     * change in the active materials.
     */
    public void setRenderData(RenderData renderData) {
        this.renderData = renderData;
        initResources();
    }

    /**
     * Call once per frame before renderTexture, with the frame's presentation time in
     * microseconds.
     */
    public void renderFrame(long presentationTimeUs) {
        if (needsRebuild(presentationTimeUs)) {
            rebuildFilters(presentationTimeUs);
            clearFrame();
        } else {
            updateProgress(presentationTimeUs);
        }
        if (stickerRenderUnit != null) {
            stickerRenderUnit.updateFrame(presentationTimeUs);
        }
    }

    /**
     * Takes effect only on the external-texture path, after a rebuild has created extTexFilter.
     * The same matrix goes to the canvas unit so both layers stay aligned.
     */
    public void setTransform(float[] transform) {
        if (extTexFilter == null) {
            return;
        }
        if (canvasRenderUnit != null) {
            canvasRenderUnit.setTransformMatrix(transform);
        }
        extTexFilter.setTransformMatrix(transform);
        // From then on the rotated coordinates from initResources are discarded in favour of
        // normal ones flipped vertically, and the transform matrix supplies the orientation.
        if (!mTexCoordInited) {
            // 只设置一次fbo和extTex的纹理坐标
            float texture[] = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            textureBuffer.put(texture).position(0);
            mTexCoordInited = true;
        }
    }
}
