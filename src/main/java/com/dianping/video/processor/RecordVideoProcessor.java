/*
 * Manages filters while recording. Plain GPU filters go straight to the render processor's
 * preview. Each dynamic effect filter gets an async video decoder on a shared two-thread pool,
 * plus an EffectRenderInfo. The decoder's callbacks fill that info with stream info, textures and
 * finish state. On each frame, processFrame makes the decoders load frames as time advances and
 * seeks any effect that is playable, then leaves compositing to the render processor. One current
 * filter is tracked, and replaceFilter removes it before applying the next.
 */
package com.dianping.video.processor;

import android.media.MediaFormat;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.template.decoder.MediaDecoder;
import com.dianping.video.template.decoder.VideoAsyncDecoder;
import com.dianping.video.template.model.material.core.EffectMaterial;
import com.dianping.video.template.model.tracksegment.EffectTrackSegment;
import com.dianping.video.template.render.EffectRenderInfo;
import com.dianping.video.template.render.RenderInfo;
import com.dianping.video.template.render.VideoRenderInfo;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.ImageDynamicEffectFilter;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//录制处理
public class RecordVideoProcessor implements MediaDecoder.IMediaDecoderListener {
    private static final String TAG = "RecordVideoProcessor";
    /**
     * Two fixed threads, idle timeout of 30 seconds and an unbounded queue; every decoder made in
     * applyFilter runs on it.
     */
    private final ThreadPoolExecutor decoderExecutor = Jarvis.newThreadPoolExecutor("peacock-camera-decoders"
            , 2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    //渲染处理器
    private RecordRenderProcessor renderProcessor;
    /**
     * Filled with segment ids in applyFilter; other methods look decoders up by effect id or by
     * render info key.
     */
    private HashMap<String, MediaDecoder> decoders;
    private GPUImageFilter currentFilter;
    private VideoRenderInfo videoRenderInfo;
    /**
     * These infos are also handed to renderProcessor, but this list is kept separately, so it
     * still holds them after renderProcessor.release(), which refreshFilter relies on.
     */
    private List<EffectRenderInfo> effectRenderInfos = new ArrayList<>();
    /**
     * Orientation and rotation are cached so onStreamInfo can reapply them to every info.
     */
    private int videoOrientation;
    private int videoRotation;


    public RecordVideoProcessor() {
        //仅做初始化
        decoders = new HashMap<>();
        renderProcessor = new RecordRenderProcessor();
    }

    public void applyFilter(GPUImageFilter filter, int surfaceWidth, int surfaceHeight) {
        // Set before the null check, so applyFilter(null) clears the current filter without taking
        // anything out of the processors.
        currentFilter = filter;
        //录制时立即应用一个滤镜
        if (filter == null) {
            return;
        }
        //动效滤镜
        if (filter instanceof ImageDynamicEffectFilter) {
            ImageDynamicEffectFilter effectFilter = (ImageDynamicEffectFilter) filter;
            // The material and segment are built from the filter's effect id, enabled state and
            // duration.
            EffectMaterial effectMaterial = new EffectMaterial(effectFilter.getEffectId(), "effect");
            effectMaterial.setName(effectFilter.getEffectId());
            effectMaterial.setEnabled(effectFilter.isEffectEnabled());
            effectMaterial.setDuration(effectFilter.getEffectDuration());
            EffectTrackSegment segment = new EffectTrackSegment(effectFilter.getEffectId(), effectMaterial);
            segment.setEnabled(true);
            VideoAsyncDecoder decoder = new VideoAsyncDecoder(segment.getName(), segment.getId());
            decoder.setListener(this);
            decoder.setExecutor(decoderExecutor);
            // If prepare or the first frame request at time 0 throws, the decoder is cancelled and
            // released and nothing is registered, yet the filter stays current.
            try {
                decoder.prepare();
                decoder.onFrameAvailable2(0, false);
            } catch (Exception exception) {
                decoder.cancel();
                decoder.release();
                CodeLogProxy.getInstance().logVerbose(RecordVideoProcessor.class, "decoder init exception is " + CommonUtil.stackTraceToString(exception));
                return;
            }
            // On success the effect is registered in three places: the local list, the decoder map
            // and the render processor.
            EffectRenderInfo info = new EffectRenderInfo(segment);
            effectRenderInfos.add(info);
            decoders.put(segment.getId(), decoder);
            renderProcessor.addEffect(info);
        } else {
            renderProcessor.addPreviewFilter(filter, surfaceWidth, surfaceHeight);
        }
    }

    public void replaceFilter(GPUImageFilter filter, int surfaceWidth, int surfaceHeight) {
        // Removing first keeps at most one current filter applied.
        removeFilter(currentFilter, surfaceWidth, surfaceHeight);
        applyFilter(filter, surfaceWidth, surfaceHeight);
    }

    public void refreshFilter(int surfaceWidth, int surfaceHeight) {
        // Releasing drops all effects and units in the render processor; the video info is then
        // attached again before the current filter is restored.
        renderProcessor.release();
        renderProcessor.setVideoRenderInfo(videoRenderInfo);
        if (currentFilter == null) return;
        if (currentFilter instanceof ImageDynamicEffectFilter) {
            // With no effect info kept, a fresh decoder and info are made; otherwise only the
            // first kept info is re-added, with no new decoder.
            if (effectRenderInfos.size() == 0) {
                applyFilter(currentFilter, surfaceWidth, surfaceHeight);
            } else {
                renderProcessor.addEffect(effectRenderInfos.get(0));
            }
        } else {
            renderProcessor.addPreviewFilter(currentFilter, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void onFormatChanged(String segmentId, MediaFormat format) {
    }

    @Override
    public void onStreamInfo(String segmentId, int width, int height, int degree, int frameRate, long duration,
            long startTime) {
        CodeLogProxy.getInstance().logDebug(RecordRenderProcessor.class, "onRenderInfo", "init Segment :"
                + segmentId + " : frame size = " + width + " - " + height
                + " : direction = " + degree + " : frameRate = " + frameRate + " : offsetPts = "
                + startTime);
        // Only the first info whose key matches the segment id is updated. The cached rotation and
        // orientation are then pushed to every info again.
        for (EffectRenderInfo info : effectRenderInfos) {
            if (info.getKey().equals(segmentId)) {
                info.setTransform(width, height, degree, frameRate);
                info.setTimeOffset(startTime);
                info.setDuration(duration);
                setVideoRotation(videoRotation);
                setVideoOrientation(videoOrientation);
                break;
            }
        }
    }

    /**
     * Stores the newest texture and its pts on the first info whose key matches.
     */
    private void updateDecodeProgress(String segmentId, int textureId, long ptsUs) {
        for (RenderInfo info : effectRenderInfos) {
            if (info.getKey().equals(segmentId)) {
                info.setTextureId(textureId);
                //增加更新的时间戳记录
                info.setLastPts(ptsUs);
                break;
            }
        }
    }

    public void releaseCanvas() {
        renderProcessor.releaseCanvasUnit();
    }

    @Override
    public void onTextureReady(String segmentId, int textureId, long ptsUs) {
        //下一帧可以渲染了
        updateDecodeProgress(segmentId, textureId, ptsUs);
    }

    @Override
    public void onFinished(String segmentId) {
        // Marks only the first info whose key matches.
        for (RenderInfo info : effectRenderInfos) {
            if (info.getKey().equals(segmentId)) {
                info.markFinished();
                break;
            }
        }
    }

    public float[] getVideoTransform() {
        return renderProcessor.getVideoTransform();
    }

    public void initCanvasUnit(int canvasWidth, int canvasHeight) {
        renderProcessor.initCanvasUnit(canvasWidth, canvasHeight);
    }


    /**
     * 取消该动效滤镜对应的Decoder
     */
    public void pauseFilterDecoder(GPUImageFilter filter) {
        // Only cancels. The decoder stays in the map and its info stays in the list, and
        // processFrame then stops loading frames for it through the mCanceled check.
        if (filter instanceof ImageDynamicEffectFilter) {
            String key = ((ImageDynamicEffectFilter) filter).getEffectId();
            MediaDecoder decoder = decoders.get(key);
            if (decoder instanceof VideoAsyncDecoder) {
                ((VideoAsyncDecoder) decoder).cancel();
            }
        }
    }

    /**
     * 释放所有的decoder和图形处理器
     */
    public void releaseAll() {
        releaseDecoders();
        renderProcessor.release();
    }

    /**
     * 释放所有的decoder
     */
    public void releaseDecoders() {
        // Only decoders whose key matches a current info are released and removed; the infos are
        // then cleared and the preview filters dropped.
        for (EffectRenderInfo effectRenderInfo : effectRenderInfos) {
            String key = effectRenderInfo.getKey();
            MediaDecoder decoder = decoders.get(key);
            if (decoder != null) {
                decoder.release();
                decoders.remove(key);
            }
        }
        effectRenderInfos.clear();
        renderProcessor.pausePreview();
    }

    /**
     * For a dynamic effect, the loop stops as soon as a matching info is removed. The decoder
     * branch below then runs whether or not an info matched.
     */
    public void removeFilter(GPUImageFilter filter, int surfaceWidth, int surfaceHeight) {
        // Matched by reference, so only the exact current object clears currentFilter.
        if (currentFilter == filter) {
            currentFilter = null;
        }
        if (filter instanceof ImageDynamicEffectFilter) {
            String key = ((ImageDynamicEffectFilter) filter).getEffectId();
            for (int i = 0; i < effectRenderInfos.size(); i++) {
                EffectRenderInfo info = effectRenderInfos.get(i);
                if (info.getKey().equals(key)) {
                    // The loop breaks right after removal, so the shifted indices are never read.
                    effectRenderInfos.remove(info);
                    renderProcessor.removeEffect(info);
                    break;
                }
            }
            // The decoder is looked up by the filter's effect id, then released and taken out of
            // the map.
            if (decoders.containsKey(key)) {
                MediaDecoder decoder = decoders.get(key);
                if (decoder != null) {
                    decoder.release();
                    decoders.remove(key);
                }
            }
        } else {
            // Ensures the preview unit exists (using this size if it is first created), then
            // removes the filter from it.
            renderProcessor.removePreviewFilter(filter, surfaceWidth, surfaceHeight);
        }
    }

    public int processFrame(long time, int textureId, int surfaceWidth, int surfaceHeight) {
        //是否渲染的判断
        if (textureId == -1) {
            return -1;
        }
        //执行播放任务
        for (EffectRenderInfo info : effectRenderInfos) {
            // An info whose duration is still 0 or less, as before onStreamInfo has run, is
            // skipped.
            if (decoders == null || effectRenderInfos.size() <= 0 || info.getDuration() <= 0) {
                continue;
            }
            // Keeps loading while the info reports a time change, and stops when the decoder is
            // missing or cancelled. After a load exception the decoder is cancelled, so the next
            // pass leaves through the mCanceled check. The cast holds because applyFilter only
            // stores VideoAsyncDecoder objects.
            while (info.isTimeChanged(time)) {
                MediaDecoder decoder = decoders.get(info.getKey());
                if (decoder == null) {
                    break;
                }
                VideoAsyncDecoder videoAsyncDecoder = (VideoAsyncDecoder) decoder;
                if (videoAsyncDecoder.mCanceled) {
                    break;
                }
                try {
                    decoder.load();
                } catch (Exception exception) {
                    videoAsyncDecoder.cancel();
                    decoder.release();
                    CodeLogProxy.getInstance()
                            .logVerbose(RecordVideoProcessor.class,
                                    " decoder status is " + videoAsyncDecoder.mCanceled
                                            + " , render: " + " exception is "
                                            + CommonUtil.stackTraceToString(exception));
                }
            }
            // A playable info makes its decoder seek to the frame time mapped into the effect's
            // local time, and the info is then reset.
            if (info.isPlayable()) {
                MediaDecoder decoder = decoders.get(info.getKey());
                decoder.seek(info.toLocalTime(time));
                info.reset();
            }
        }
        return renderProcessor.renderFrame(time, textureId, surfaceWidth, surfaceHeight);
    }

    /**
     * Also kept here so refreshFilter can attach it again after releasing the render processor.
     */
    public void setVideoRenderInfo(VideoRenderInfo videoRenderInfo) {
        this.videoRenderInfo = videoRenderInfo;
        renderProcessor.setVideoRenderInfo(videoRenderInfo);
    }

    public void setVideoOrientation(int videoOrientation) {
        this.videoOrientation = videoOrientation;
        // The orientation is applied as each info's layer; null entries are skipped.
        for (EffectRenderInfo info : effectRenderInfos) {
            if (info != null) {
                info.setLayer(videoOrientation);
            }
        }
    }

    public void setVideoRotation(int videoRotationToSet) {
        videoRotation = videoRotationToSet;
        // The rotation is applied as each info's z-order; null entries are skipped.
        for (EffectRenderInfo info : effectRenderInfos) {
            if (info != null) {
                info.setZOrder(videoRotation);
            }
        }
    }
}
