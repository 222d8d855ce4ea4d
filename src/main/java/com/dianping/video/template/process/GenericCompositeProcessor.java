/*
 * Composites a template into an MPEG-4 file. For each frame, the video processor renders the
 * timeline at the current pts, the render unit draws that texture (with an optional sticker) for
 * the video encoder, and audio is pulled from the audio processor and encoded while it is still
 * behind the end time. process() runs setupMuxer, runPipelines and finish in that order, then
 * calls release in its finally block. Both encoders share one QueuedMuxer over a MediaMuxer. The
 * pts and durationUs fields hold the shared clock in microseconds, and the inherited cancelled
 * flag is polled between steps to stop early.
 */
package com.dianping.video.template.process;

import android.media.MediaMuxer;
import android.os.Build;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.model.CompositeVideoModel;
import com.dianping.video.model.VideoConfigInfo;
import com.dianping.video.monitor.TaskState;
import com.dianping.video.render.PreviewTextureRenderUnit;
import com.dianping.video.template.audio.AudioData;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.encoder.AudioEncoder;
import com.dianping.video.template.encoder.IAudioEncoder;
import com.dianping.video.template.encoder.IVideoEncoder;
import com.dianping.video.template.encoder.VideoAsyncEncoder;
import com.dianping.video.template.encoder.VideoEncoder;
import com.dianping.video.template.utils.FrameRateTimeUtil;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FlavorCompat;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.sticker.StickerInfo;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

import java.io.IOException;

public class GenericCompositeProcessor extends BaseCompositeProcessor {
    private static final String TAG = "GenericCompositeProcessor";

    private CompositeVideoModel model;

    private int width;
    private int height;
    /**
     * End of the output timeline in microseconds, start offset included; both the video loop and
     * the trailing audio loop stop at this value.
     */
    private long durationUs;
    /**
     * Presentation time of the next video frame in microseconds; it starts at the template offset
     * and advances by one frame interval per loop iteration.
     */
    private long pts = 0;
    /**
     * Output frame rate from the video config, used to step pts. It is separate from the
     * template's getFrameRate(), which the constructor uses as a millisecond start offset.
     */
    private int frameRate;

    private MediaMuxer muxer;

    private IVideoEncoder videoEncoder;
    private IAudioEncoder audioEncoder;

    private AudioProcessor audioProcessor;
    private VideoProcessor videoProcessor;

    private PreviewTextureRenderUnit renderUnit;

    /**
     * Builds both processors and encoders from the model. The timeline starts at getFrameRate()
     * milliseconds, so 40 with a 5000 ms duration gives a starting pts of 40000 us and a
     * durationUs of 5040000 us. The video encoder receives the start offset that FrameRateTimeUtil
     * derives from those two values.
     */
    public GenericCompositeProcessor(CompositeVideoModel model) {
        this.model = model;
        outputPath = model.outputPath;
        width = model.templateModel.getCanvasWidth();
        height = model.templateModel.getCanvasHeight();
        videoProcessor = new VideoProcessor.VideoProcessorBuilder()
                .setSize(width, height)
                .setRenderMode(model.videoConfigInfo.renderMode)
                .setTotalDuration(model.templateModel.getDuration() + model.templateModel.getFrameRate())
                .setProcessMode(model.videoConfigInfo.processMode)
                .setVideoSegments(model.templateModel.getVideoSegments())
                .setEffectSegments(model.templateModel.getEffectSegments())
                .setStickerSegments(model.templateModel.getStickerSegments())
                .setVideoOverlaySegments(model.templateModel.getVideoOverlaySegments())
                .setTextureEffectSegments(model.templateModel.getTextureEffectSegments())
                .build();
        audioProcessor = new AudioProcessor(model.templateModel.getAudioSegments(), model.templateModel.getAudioOverlaySegments());
        frameRate = model.videoConfigInfo.frameRate;
        audioProcessor.setConfigInfo(model.audioConfigInfo);
        audioEncoder = createAudioEncoder(model.audioConfigInfo);
        pts = model.templateModel.getFrameRate() * 1000L;
        durationUs = pts + model.templateModel.getDuration() * 1000L;
        long videoStartOffset = FrameRateTimeUtil.advanceFramesUntil(pts, durationUs, frameRate);
        videoEncoder = createVideoEncoder(model.videoConfigInfo, videoStartOffset);
    }

    /**
     * Prefers the flavor-specific encoder when it is enabled, and falls back to the stock
     * AudioEncoder when it is disabled or FlavorCompat returns null.
     */
    private IAudioEncoder createAudioEncoder(AudioConfigInfo info) {
        if (info.flavorEncoderEnabled) {
            IAudioEncoder encoder = FlavorCompat.createAudioEncoder(info);
            if (encoder != null) {
                return encoder;
            }
        }
        return new AudioEncoder(info);
    }

    /**
     * Uses the asynchronous encoder only when speed-up is enabled and the device runs API 23 (M)
     * or later; otherwise it uses the synchronous one. Both receive the same start offset.
     */
    private IVideoEncoder createVideoEncoder(VideoConfigInfo info, long videoStartOffset) {
        if (info.encodeSpeedUpEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new VideoAsyncEncoder(info, videoStartOffset);
        } else {
            return new VideoEncoder(info, videoStartOffset);
        }
    }

    /**
     * Returns 200 with the fields finish() filled in, the exception's own state for a
     * TemplateProcessException, or -20003 after deleting the output when cancelled. release() runs
     * in finally either way and its failures are only logged; other exception types propagate
     * after it.
     */
    @Override
    public TaskState process() {
        TaskState state = new TaskState(200, "操作成功");
        try {
            setupMuxer();
            runPipelines();
            finish(state);
        } catch (TemplateProcessException e) {
            UnifyCodeLog.logError("GCPProcessError" + e.getErrorCode(), e.toString());
            return e.toTaskState();
        } finally {
            try {
                release();
            } catch (Exception e) {
                e.printStackTrace();
                UnifyCodeLog.logError("GCPReleaseError", "error message = " + e.getMessage());
            }
        }
        // Checked after release so that a cancelled run reports cancellation rather than success.
        // runPipelines and finish both return early when cancelled, which leaves a partial file to
        // delete.
        if (cancelled) {
            deleteOutput();
            return new TaskState(-20003, "合成取消");
        }
        return state;
    }

    private void advancePts() {
        pts = FrameRateTimeUtil.nextFrameTime(pts, frameRate);
    }

    /**
     * Seeks audio to the starting pts first so that audio and video begin at the same timeline
     * point. Each iteration renders and hands one video frame to the encoder, then encodes at most
     * one audio chunk, and only if the audio encoder's last pts is still below durationUs.
     */
    private void runPipelines() {
        audioProcessor.seek(pts);
        while (pts < durationUs) {
            UnifyCodeLog.logInfo("GCPPipeline", "currentPts = " + pts + " : audioPts =" + audioEncoder.getLastPtsUs());
            if (cancelled) {
                return;
            }
            videoProcessor.processFrame(pts);
            int textureId = videoProcessor.getOutputTextureId();
            encodeFrame(textureId);
            if (audioEncoder.getLastPtsUs() < durationUs) {
                AudioData audioData = audioProcessor.nextAudioData();
                audioEncoder.encode(audioData);
            }
            advancePts();
            if (progressCallback != null) {
                // Video progress is scaled to at most 0.99 so that 1 is reported only after the
                // trailing audio finishes; for example, pts 2520000 of 5040000 reports 0.495.
                progressCallback.onProgress(pts / (1.0 * durationUs) * 0.99);
            }
        }
        UnifyCodeLog.logInfo("GCPPipeline", "run audio : audioPts = " + audioEncoder.getLastPtsUs() + ", durationUs=" + durationUs);
        // Video can finish before audio reaches durationUs, so the remaining audio chunks are
        // encoded until the audio encoder's last pts reaches the end.
        while (audioEncoder.getLastPtsUs() < durationUs) {
            AudioData audioData = audioProcessor.nextAudioData();
            audioEncoder.encode(audioData);
        }
        if (progressCallback != null) {
            progressCallback.onProgress(1);
        }
    }

    /**
     * The timestamp is passed after the draw. pts does not change until runPipelines calls
     * advancePts, so the draw and the timestamp share one value.
     */
    private void encodeFrame(int textureId) {
        drawFrame(textureId);
        videoEncoder.setPtsUs(pts);
    }

    /**
     * Creates the render unit lazily on the first frame with the canvas size and attaches the
     * model's sticker only at that point. A sticker set on the model afterwards is therefore not
     * picked up.
     */
    private void drawFrame(int textureId) {
        if (renderUnit == null) {
            renderUnit = new PreviewTextureRenderUnit(width, height, true);
            StickerInfo stickerInfo = model.stickerInfo;
            if (stickerInfo != null) {
                renderUnit.setStickerInfo(stickerInfo);
            }
        }
        renderUnit.render(textureId);
    }

    /**
     * Does nothing when cancelled. Otherwise it finishes audio, then records the video encoder's
     * last pts, output format and name on the task state, then stops and releases the muxer. Each
     * stage maps its failure to its own code: -20038, -20037 and -20029.
     */
    private void finish(TaskState taskState) {
        if (cancelled) {
            return;
        }

        UnifyCodeLog.logInfo("GCPFinish", "Composite finishing...");

        try {
            audioEncoder.finish();
        } catch (Exception e) {
            UnifyCodeLog.logError("GCPFinishError-20038", "error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20038, e);
        }

        try {
            taskState.setStartTime(videoEncoder.getLastPtsUs());
            taskState.setMediaFormat(videoEncoder.getOutputFormat());
            taskState.setOutputPath(videoEncoder.getEncoderName());
        } catch (Exception e) {
            UnifyCodeLog.logError("GCPFinishError-20037", "error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20037, e);
        }

        try {
            muxer.stop();
            muxer.release();
            // Cleared so that release() does not stop or release the muxer a second time.
            muxer = null;
        } catch (Exception e) {
            UnifyCodeLog.logError("GCPFinishError-20029",
                    "mediaMuxer stop is failed , error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20029, e);
        }
        UnifyCodeLog.logInfo("GCPFinish", "Composite finished.");
    }

    /**
     * Opens the MPEG-4 muxer, wraps it in a QueuedMuxer with both tracks enabled, and starts both
     * encoders on it. An IOException maps to -20028 when its stack trace mentions no space left on
     * device, and to -20020 otherwise.
     */
    private void setupMuxer() {
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            QueuedMuxer queuedMuxer = new QueuedMuxer(
                    muxer,
                    new QueuedMuxer.Listener() {
                        @Override
                        public void onDetermineOutputFormat() {

                        }
                    });
            queuedMuxer.setTrackEnabled(true, true);
            videoEncoder.start(queuedMuxer);
            audioEncoder.start(queuedMuxer);
        } catch (IOException e) {
            String errorMsg = CommonUtil.stackTraceToString(e);
            UnifyCodeLog.logError("GCPInitError", "error message = " + errorMsg);
            if (errorMsg.contains("No space left on device")) {
                throw new TemplateProcessException(-20028, e);
            } else {
                throw new TemplateProcessException(-20020, e);
            }
        }
    }

    /**
     * Releases the processors, encoders and render unit. The muxer is still non-null only when it
     * was created and finish() did not complete, so only then is it stopped (with failure logged)
     * and released here.
     */
    private void release() {
        audioProcessor.release();
        videoProcessor.release();
        videoEncoder.release();
        audioEncoder.release();

        if (renderUnit != null) {
            renderUnit.release();
            renderUnit = null;
        }

        if (muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                UnifyCodeLog.logError("GCPReleaseError", "mediaMuxer stop is failed , error message = " + e.getMessage());
            }
            muxer.release();
        }
    }

    /**
     * Only sets the flag. The running loop sees it at its next iteration, and process() then
     * deletes the output.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }
}
