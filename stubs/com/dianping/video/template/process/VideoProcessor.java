// Stand-in for the video SDK template engine's video processor: VideoProcessor.
package com.dianping.video.template.process;

import com.dianping.video.template.model.tracksegment.EffectTrackSegment;
import com.dianping.video.template.model.tracksegment.StickerTrackSegment;
import com.dianping.video.template.model.tracksegment.TextureEffectTrackSegment;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes one output frame of a template (its video, overlay, effect and sticker segments) at a
 * given time. This stand-in holds the template but draws nothing of its own: each frame keeps its
 * time, and no output texture is produced.
 */
public class VideoProcessor {

    private final int width;
    private final int height;
    private final int renderMode;
    private final int processMode;
    private final long totalDurationMs;
    private final List<VideoTrackSegment> videoSegments;
    private final List<EffectTrackSegment> effectSegments;
    private final List<StickerTrackSegment> stickerSegments;
    private final List<VideoTrackSegment> videoOverlaySegments;
    private final List<TextureEffectTrackSegment> textureEffectSegments;
    private long currentPtsUs;
    private boolean released;

    private VideoProcessor(VideoProcessorBuilder builder) {
        width = builder.width;
        height = builder.height;
        renderMode = builder.renderMode;
        processMode = builder.processMode;
        totalDurationMs = builder.totalDurationMs;
        videoSegments = builder.videoSegments;
        effectSegments = builder.effectSegments;
        stickerSegments = builder.stickerSegments;
        videoOverlaySegments = builder.videoOverlaySegments;
        textureEffectSegments = builder.textureEffectSegments;
    }

    /** Prepares the frame at ptsUs (clamped to the total duration). */
    public void processFrame(long ptsUs) {
        if (released) {
            return;
        }
        currentPtsUs = Math.min(ptsUs, totalDurationMs * 1000L);
    }

    /** Moves to the frame at ptsUs, as processFrame does. */
    public void seekTo(long ptsUs) {
        processFrame(ptsUs);
    }

    public int getOutputTextureId() {
        return OpenGlUtils.NO_TEXTURE;
    }

    /** The total duration, in ms. */
    public int getDuration() {
        return (int) totalDurationMs;
    }

    public long getCurrentPtsUs() {
        return currentPtsUs;
    }

    public void release() {
        released = true;
    }

    public static class VideoProcessorBuilder {
        private int width;
        private int height;
        private int renderMode;
        private int processMode;
        private long totalDurationMs;
        private List<VideoTrackSegment> videoSegments = new ArrayList<>();
        private List<EffectTrackSegment> effectSegments = new ArrayList<>();
        private List<StickerTrackSegment> stickerSegments = new ArrayList<>();
        private List<VideoTrackSegment> videoOverlaySegments = new ArrayList<>();
        private List<TextureEffectTrackSegment> textureEffectSegments = new ArrayList<>();

        public VideoProcessorBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public VideoProcessorBuilder setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public VideoProcessorBuilder setProcessMode(int processMode) {
            this.processMode = processMode;
            return this;
        }

        public VideoProcessorBuilder setTotalDuration(long totalDurationMs) {
            this.totalDurationMs = totalDurationMs;
            return this;
        }

        public VideoProcessorBuilder setVideoSegments(List<VideoTrackSegment> segments) {
            videoSegments = segments;
            return this;
        }

        public VideoProcessorBuilder setEffectSegments(List<EffectTrackSegment> segments) {
            effectSegments = segments;
            return this;
        }

        public VideoProcessorBuilder setStickerSegments(List<StickerTrackSegment> segments) {
            stickerSegments = segments;
            return this;
        }

        public VideoProcessorBuilder setVideoOverlaySegments(List<VideoTrackSegment> segments) {
            videoOverlaySegments = segments;
            return this;
        }

        public VideoProcessorBuilder setTextureEffectSegments(List<TextureEffectTrackSegment> segments) {
            textureEffectSegments = segments;
            return this;
        }

        /** Whether frames after the current one are decoded ahead; this engine decodes none. */
        public VideoProcessorBuilder setPreloadEnabled(boolean preloadEnabled) {
            return this;
        }

        /** Whether frames follow the wall clock; this engine renders each frame when it is asked for. */
        public VideoProcessorBuilder setRealTime(boolean realTime) {
            return this;
        }

        /** Whether segments are decoded in software; this engine decodes no codec either way. */
        public VideoProcessorBuilder setSoftDecode(boolean softDecode) {
            return this;
        }

        public VideoProcessor build() {
            return new VideoProcessor(this);
        }
    }
}
