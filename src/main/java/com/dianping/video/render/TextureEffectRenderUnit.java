/*
 * Runs a track of shader-based texture effects over a texture, each segment active over its own
 * time window. initFilters must be called first: it compiles one filter per segment and parses
 * that segment's static and dynamic parameters by material name. renderFrame rebuilds the filter
 * group when the set of active segments changes and otherwise refreshes only the progress uniform.
 * renderTexture draws through the group only when some segment has been applied, and otherwise
 * returns the input unchanged.
 */
package com.dianping.video.render;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.dianping.video.template.filter.CommonTemplateFilter;
import com.dianping.video.template.model.material.core.TextureEffectMaterial;
import com.dianping.video.template.model.tracksegment.TextureEffectTrackSegment;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextureEffectRenderUnit {
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private GPUImageFilterGroupNew filterGroup;
    /**
     * Only segments whose two shaders loaded successfully have an entry here.
     */
    private HashMap<TextureEffectTrackSegment, CommonTemplateFilter> segmentFilters = new HashMap<>();
    private HashMap<String, ArrayList<JsonObject>> dynamicParams = new HashMap<>();
    /**
     * Keyed by material name, so segments that share a material name also share one parameter
     * entry, and the last segment parsed sets it.
     */
    private HashMap<String, ArrayList<JsonObject>> staticParams = new HashMap<>();
    private List<TextureEffectTrackSegment> segments;
    private List<String> appliedIds = new ArrayList<>();
    private List<String> remainingIds = new ArrayList<>();
    /**
     * Output size used when the group is initialized in clearFrame.
     */
    private int width, height;

    public TextureEffectRenderUnit(List<TextureEffectTrackSegment> segments, int width, int height) {
        this.segments = segments;
        this.width = width;
        this.height = height;

        // Vertically flipped coordinates are used for every pass in this unit.
        float texture[] = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        textureBuffer = ByteBuffer.allocateDirect(texture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(texture).position(0);

        vertexBuffer = ByteBuffer.allocateDirect(TemplateConstant.FULL_SCREEN_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(TemplateConstant.FULL_SCREEN_VERTICES).position(0);

        filterGroup = new GPUImageFilterGroupNew();
        filterGroup.setOffscreen(true);
    }

    /**
     * Progress loops over a period taken from the material's offset, in milliseconds. For example,
     * a start of 2000 ms and an offset of 500 give a period of 500,000 us, and a frame at
     * 2,750,000 us yields 750,000 % 500,000 = 250,000, so progress is 0.5.
     */
    private float getSegmentProgress(long presentationTimeUs, TextureEffectTrackSegment segment) {
        long startTimeUs = segment.getStart() * 1000L;
        float interval = (long) (segment.getMaterial().getOffset() * 1000);
        return (presentationTimeUs - startTimeUs) * 1.0f % interval / interval;
    }

    /**
     * A negative end means the segment is always active. Otherwise getEnd is added to the start as
     * a length: start 1000 and end 3000 give an active window of [1,000,000, 4,000,000)
     * microseconds.
     */
    private boolean isSegmentActive(long presentationTimeUs, TextureEffectTrackSegment segment) {
        if (segment.getEnd() < 0) {
            return true;
        }
        long startTimeUs = segment.getStart() * 1000;
        long endTimeUs = (segment.getStart() + segment.getEnd()) * 1000;
        if (presentationTimeUs < startTimeUs || presentationTimeUs >= endTimeUs) {
            return false;
        }
        return true;
    }

    /**
     * The constructor already creates a group, so the first check normally fails. Because
     * appliedIds starts empty, the first frame with an active segment triggers a rebuild. Names
     * are matched one for one, so a segment that leaves its window also forces a rebuild.
     */
    private boolean needsRebuild(long presentationTimeUs) {
        if (filterGroup == null) {
            return true;
        }
        if (segments.size() == 0) {
            return false;
        }

        remainingIds.clear();
        remainingIds.addAll(appliedIds);
        for (TextureEffectTrackSegment segment : segments) {
            if (isSegmentActive(presentationTimeUs, segment)) {
                String id = segment.getMaterial().getName();
                if (remainingIds.contains(id)) {
                    remainingIds.remove(id);
                } else {
                    return true;
                }
            }
        }

        if (remainingIds.size() == 0) {
            return false;
        }
        return true;
    }

    private void clearFrame() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filterGroup.init();
        filterGroup.onOutputSizeChanged(width, height);
    }

    /**
     * Segments are added in track order. No fallback filter is added, so when nothing is active
     * the group stays empty, appliedIds is empty, and renderTexture skips drawing.
     */
    private void rebuildFilters(long presentationTimeUs) {
        if (filterGroup != null) {
            filterGroup.destroy();
        }
        filterGroup = new GPUImageFilterGroupNew();
        filterGroup.setOffscreen(true);
        appliedIds.clear();
        for (TextureEffectTrackSegment segment : segments) {
            if (isSegmentActive(presentationTimeUs, segment)) {
                String id = segment.getMaterial().getName();

                CommonTemplateFilter filter = segmentFilters.get(segment);
                // 对于动态参数 需要设置当前进度
                ArrayList<JsonObject> staticParamArr = staticParams.get(id);
                if (staticParamArr != null) {
                    TemplateRenderUtils.applyStaticParams(filter, staticParamArr);
                }
                ArrayList<JsonObject> dynamicParamArr = dynamicParams.get(id);
                if (dynamicParamArr != null) {
                    for (int i = 0; i < dynamicParamArr.size(); i++) {
                        JsonObject obj = dynamicParamArr.get(i);
                        float progress = getSegmentProgress(presentationTimeUs, segment);
                        TemplateRenderUtils.applyDynamicParam(filter, obj, progress);
                    }
                }
                filterGroup.addFilter(filter);
                appliedIds.add(id);
            }
        }
    }

    /**
     * Every filter in the group came from segmentFilters, so the cast always holds. Dynamic
     * parameters other than progress keep the values from the last rebuild.
     */
    private void updateProgress(long presentationTimeUs) {
        // 使用原来的filter更新progress
        for (GPUImageFilter filter : filterGroup.getFilters()) {
            for (TextureEffectTrackSegment segment : segmentFilters.keySet()) {
                if (filter.equals(segmentFilters.get(segment))) {
                    float progress = getSegmentProgress(presentationTimeUs, segment);
                    ((CommonTemplateFilter) filter).setFloat("progress", progress);
                    break;
                }
            }
        }
    }

    public void release() {
        if (filterGroup != null) {
            filterGroup.destroy();
            filterGroup = null;
        }
    }

    /**
     * Segments with an empty shader, or whose shader load does not return exactly two strings, are
     * left out of segmentFilters.
     */
    public void initFilters() {
        // 初始化filter
        if (segments != null) {
            for (TextureEffectTrackSegment segment : segments) {
                TextureEffectMaterial material = segment.getMaterial();
                String vertextShader = material.getVertexShader();
                String fragmentShader = material.getFragmentShader();
                if (!TextUtils.isEmpty(vertextShader) && !TextUtils.isEmpty(fragmentShader)) {
                    List<String> libs = TemplateRenderUtils.loadShaders(vertextShader, fragmentShader, material.isEnabled());
                    if (libs.size() != 2) {
                        continue;
                    }
                    CommonTemplateFilter filter = new CommonTemplateFilter(libs.get(0), libs.get(1));
                    ArrayList<JsonObject> dynamicParamArr = new ArrayList<JsonObject>();
                    ArrayList<JsonObject> staticParamArr = new ArrayList<JsonObject>();
                    segmentFilters.put(segment, filter);
                    TemplateRenderUtils.parseParams(staticParamArr, dynamicParamArr, material.getVertexParams(), material.getFragmentParams());
                    staticParams.put(material.getName(), staticParamArr);
                    dynamicParams.put(material.getName(), dynamicParamArr);
                }
            }
        }
    }

    public int renderTexture(int textureId) {
        if (textureId == -1) {
            return -1;
        }
        int resultId = textureId;

        // Until a rebuild applies at least one segment, the group from the constructor is never
        // initialized, so drawing is skipped and the input id is returned.
        if (appliedIds.size() != 0) {
            filterGroup.onDraw(textureId, vertexBuffer, textureBuffer);
            resultId = filterGroup.getOutputTexture();
        }

        return resultId;
    }

    /**
     * Call once per frame with the presentation time in microseconds, before renderTexture; a
     * rebuild is always followed by clearFrame so the new group is initialized before drawing.
     */
    public void renderFrame(long presentationTimeUs) {
        if (needsRebuild(presentationTimeUs)) {
            rebuildFilters(presentationTimeUs);
            clearFrame();
        } else {
            updateProgress(presentationTimeUs);
        }
    }
}
