/*
 * Composes one frame of the recording screen. The video render info, when set, draws the camera
 * texture first. Then either the canvas unit or the list of effects is drawn on its result, but
 * never both. The final texture goes to a preview unit that applies the preview filters, and its
 * id is returned. The preview unit is created lazily on first use and rebuilt lazily after
 * release.
 */
package com.dianping.video.processor;

import com.dianping.video.render.CanvasTextureRenderUnit;
import com.dianping.video.render.PreviewTextureRenderUnit;
import com.dianping.video.template.model.material.extra.CanvasMaterial;
import com.dianping.video.template.render.EffectRenderInfo;
import com.dianping.video.template.render.VideoRenderInfo;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;

import java.util.ArrayList;
import java.util.List;

//录制渲染
public class RecordRenderProcessor {
    public static final String TAG = "RecordRenderProcessor";
    private PreviewTextureRenderUnit previewRenderUnit;
    private VideoRenderInfo videoRenderInfo;
    private CanvasTextureRenderUnit canvasRenderUnit;
    /**
     * Holds the effect infos passed to addEffect; release() releases every one of them and empties
     * the list.
     */
    private List<EffectRenderInfo> effectRenderInfos = new ArrayList<>();

    /**
     * The unit is built only once, so the size from the first call fixes it and sizes passed later
     * are ignored.
     */
    private void ensurePreviewUnit(int width, int height) {
        if (null == previewRenderUnit) {
            previewRenderUnit = new PreviewTextureRenderUnit(width, height, true);
        }
    }

    private void updatePreviewTexture(int textureId, int width, int height) {
        ensurePreviewUnit(width,height);
        previewRenderUnit.render( textureId);
    }

    public void addPreviewFilter(GPUImageFilter filter,int width, int height) {
        ensurePreviewUnit(width,height);
        previewRenderUnit.addFilter(filter);
    }

    /**
     * Releases every effect, the video info, the preview unit and the canvas unit. After this, a
     * video info and any effects must be set again before renderFrame shows them.
     */
    public void release() {
        //释放EffectRenderInfo
        for (EffectRenderInfo info : effectRenderInfos) {
            info.release();
        }
        effectRenderInfos.clear();
        if (videoRenderInfo != null) {
            videoRenderInfo.release();
            videoRenderInfo = null;
        }
        if (previewRenderUnit != null) {
            previewRenderUnit.release();
            previewRenderUnit = null;
        }
        if (canvasRenderUnit != null) {
            canvasRenderUnit.release();
            canvasRenderUnit = null;
        }
    }

    public void releaseCanvasUnit() {
        if (canvasRenderUnit != null) {
            canvasRenderUnit.release();
            canvasRenderUnit = null;
        }
    }

    /**
     * Drops the preview filters but keeps the preview unit alive.
     */
    public void pausePreview() {
        if (previewRenderUnit!=null) {
            previewRenderUnit.clearFilters();
        }
    }

    /**
     * The info is released before it is taken out of the list; removal goes by equals.
     */
    public void removeEffect(EffectRenderInfo info) {
        info.release();
        effectRenderInfos.remove(info);
    }


    public void removePreviewFilter(GPUImageFilter filter, int width, int height) {
        ensurePreviewUnit(width,height);
        previewRenderUnit.removeFilter(filter);
    }


    /**
     * 录制界面渲染
     *
     * @param time 当前合成帧渲染的时间戳
     * @return 真实的要显示的纹理对象的ID
     */
    public int renderFrame(long time, int videoTextureId, int width, int height) {
        // Stays -1 when no video render info is set, and that -1 is then passed on to the canvas
        // or the effects.
        int resultTexture = -1;
        if (videoRenderInfo != null) {
            videoRenderInfo.setTextureId(videoTextureId);
            resultTexture = videoRenderInfo.renderSingle(time, width, height);
        }
        // When a canvas unit exists, the effects list is skipped entirely.
        if (canvasRenderUnit != null) {
            //渲染canvas
            resultTexture = canvasRenderUnit.render(resultTexture);
        }else {
            if (effectRenderInfos != null && effectRenderInfos.size() > 0) {
                for (EffectRenderInfo info : effectRenderInfos) {
                    // An effect whose x or y is 0 is not drawn.
                    if (info.getX()!=0 && info.getY()!=0) {
                        resultTexture = info.render(resultTexture, width, height);
                    }
                }
            }
        }
        // Each stage's output feeds the next, and the preview draws whatever texture came out
        // last.
        updatePreviewTexture(resultTexture, width, height);
        return resultTexture;
    }


    /**
     * Runs only while no canvas unit exists, so later calls with another size have no effect until
     * releaseCanvasUnit or release.
     */
    public void initCanvasUnit(int canvasWidth, int canvasHeight) {
        if (canvasRenderUnit == null) {
            canvasRenderUnit = new CanvasTextureRenderUnit(new CanvasMaterial("record"),  canvasWidth, canvasHeight);

            canvasRenderUnit.setScales(new float[]{0.15F, 7f});
            canvasRenderUnit.setupFilters(false);
            canvasRenderUnit.draw();
        }
    }

    public void addEffect(EffectRenderInfo effectRenderInfo) {
        effectRenderInfos.add(effectRenderInfo);
    }

    /**
     * Throws NullPointerException if no video render info has been set.
     */
    public float[] getVideoTransform() {
        return videoRenderInfo.getTransformMatrix();
    }

    public void setVideoRenderInfo(VideoRenderInfo videoRenderInfo) {
        this.videoRenderInfo = videoRenderInfo;
    }
}
