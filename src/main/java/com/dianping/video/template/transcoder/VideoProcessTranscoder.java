/*
 * Renders the template's video frames through a VideoProcessor and a PreviewTextureRenderUnit,
 * then encodes them, all on whichever thread calls runPipelines. Each step processes the frame at
 * ptsUs, draws the processor's output texture, gives the encoder a pts and moves ptsUs forward by
 * one frame interval until it reaches durationUs. start3 only starts the encoder, and finish
 * returns the encoder's last pts.
 */
package com.dianping.video.template.transcoder;

import android.media.MediaFormat;
import android.os.Build;

import com.dianping.video.model.CompositeVideoModel;
import com.dianping.video.model.VideoConfigInfo;
import com.dianping.video.render.PreviewTextureRenderUnit;
import com.dianping.video.template.encoder.IVideoEncoder;
import com.dianping.video.template.encoder.VideoAsyncEncoder;
import com.dianping.video.template.encoder.VideoEncoder;
import com.dianping.video.template.process.VideoProcessor;
import com.dianping.video.template.utils.CompositeUtils;
import com.dianping.video.template.utils.FrameRateTimeUtil;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.sticker.StickerInfo;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

public class VideoProcessTranscoder implements MediaTranscoder {
    private int width;
    private int height;
    private VideoProcessor processor;

    private int frameRate;
    /**
     * Starts at getFrameRate() times 1000 and moves forward one frame per step; it drives both the
     * processor and, in most cases, the encoder's pts.
     */
    private long ptsUs;
    private long durationUs;
    private boolean speedEnabled;
    private boolean mirrorEnabled;
    private IVideoEncoder encoder;
    private PreviewTextureRenderUnit renderUnit;
    private CompositeVideoModel model;

    public VideoProcessTranscoder(CompositeVideoModel model) {
        this.model = model;
        width = model.templateModel.getCanvasWidth();
        height = model.templateModel.getCanvasHeight();
        // The total duration passed here is the same sum that durationUs uses, before it is scaled
        // by 1000.
        processor = new VideoProcessor.VideoProcessorBuilder()
                .setSize(height, width)
                .setRenderMode(model.videoConfigInfo.renderMode)
                .setTotalDuration(model.templateModel.getDuration() + model.templateModel.getFrameRate())
                .setProcessMode(model.videoConfigInfo.processMode)
                .setVideoSegments(model.templateModel.getVideoSegments())
                .setEffectSegments(model.templateModel.getEffectSegments())
                .setStickerSegments(model.templateModel.getStickerSegments())
                .setVideoOverlaySegments(model.templateModel.getVideoOverlaySegments())
                .setTextureEffectSegments(model.templateModel.getTextureEffectSegments())
                .build();
        frameRate = model.videoConfigInfo.frameRate;
        ptsUs = model.templateModel.getFrameRate() * 1000L;
        durationUs = ptsUs + model.templateModel.getDuration() * 1000L;
        // When this is true, renderFrame always uses this class's own ptsUs for the encoder.
        speedEnabled = CompositeUtils.isInvalidAudioTemplate(model.templateModel);
        mirrorEnabled = model.audioConfigInfo.mirrorEnabled;
        // The encoder's start pts comes from FrameRateTimeUtil over the range from ptsUs to
        // durationUs at the configured frame rate.
        long startPtsUs = FrameRateTimeUtil.advanceFramesUntil(ptsUs, durationUs, frameRate);
        encoder = createEncoder(model.videoConfigInfo, startPtsUs);
    }

    private IVideoEncoder createEncoder(VideoConfigInfo videoConfigInfo, long startPtsUs) {
        // The async encoder is chosen only when speed-up is enabled and the device runs API 23 or
        // later.
        boolean encodeSpeedUpEnabled = videoConfigInfo.encodeSpeedUpEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        return encodeSpeedUpEnabled ? new VideoAsyncEncoder(videoConfigInfo, startPtsUs) : new VideoEncoder(videoConfigInfo, startPtsUs);
    }

    private void renderFrame(int textureID) {
        // The render unit is created lazily on the first frame, so it is built on the thread that
        // calls runPipelines; the sticker info is applied only at creation time.
        if (renderUnit == null) {
            renderUnit = new PreviewTextureRenderUnit(height, width, true);
            StickerInfo stickerInfo = model.stickerInfo;
            if (stickerInfo != null) {
                renderUnit.setStickerInfo(stickerInfo);
            }
        }
        renderUnit.render(textureID);
        // The encoder gets this class's ptsUs when speed is enabled or mirroring is off, and the
        // processor's current pts otherwise, in either case after the frame has been drawn.
        if (speedEnabled || !mirrorEnabled) {
            encoder.setPtsUs(ptsUs);
        } else {
            encoder.setPtsUs(processor.getCurrentPtsUs());
        }
    }

    @Override
    public void runPipelines() {
        if (isDone()) return;
        processor.processFrame(ptsUs);
        renderFrame(processor.getOutputTextureId());
        // ptsUs advances only after rendering, so the pts used above belongs to the frame that was
        // just drawn.
        advancePts();
        UnifyCodeLog.logInfo("VideoProcessTranscoder runPipelines", "current pts = " + getPts() + " : durationUs = " + durationUs);
    }

    @Override
    public void release() {
        processor.release();
        encoder.release();
        // renderUnit is still null if no frame was ever rendered.
        if (renderUnit != null) {
            renderUnit.release();
            renderUnit = null;
        }
    }

    private void advancePts() {
        ptsUs = FrameRateTimeUtil.nextFrameTime(ptsUs, frameRate);
    }

    @Override
    public boolean isDone() {
        return ptsUs >= durationUs;
    }

    @Override
    public void start3(QueuedMuxer muxer) {
        // The encoder starts synchronously on the caller's thread, because this transcoder has no
        // worker thread.
        encoder.start(muxer);
    }

    @Override
    public long getPts() {
        return ptsUs;
    }

    @Override
    public long finish() {
        // Unlike the other transcoders, this returns a pts in microseconds rather than an elapsed
        // time.
        return encoder.getLastPtsUs();
    }

    public String getCodecName() {
        return encoder.getEncoderName();
    }

    public MediaFormat getOutputFormat() {
        return encoder.getOutputFormat();
    }
}
