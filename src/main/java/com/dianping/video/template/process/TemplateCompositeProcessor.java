/*
 * Composites a template into an MPEG-4 file using an H.264 MediaCodec encoder that this class
 * manages itself. Each frame is rendered by the video processor, drawn onto the encoder's input
 * surface, timestamped and swapped. The encoder is then drained once into a QueuedMuxer shared
 * with an AudioEncoder. process() runs setupMuxer, runPipelines and finishEncoding in order and
 * releases everything in finally; setup must come first because drawing happens with the input
 * surface made current in setupEncoder. Time advances at a fixed 30 fps, in microseconds, from the
 * template's start offset.
 */
package com.dianping.video.template.process;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.monitor.TaskState;
import com.dianping.video.render.PreviewTextureRenderUnit;
import com.dianping.video.template.audio.AudioData;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.encoder.AudioEncoder;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.tracksegment.AudioTrackSegment;
import com.dianping.video.template.utils.FrameRateTimeUtil;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.util.Log;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.InputSurface;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;
import com.dianping.video.videofilter.transcoder.utils.CodecCIUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TemplateCompositeProcessor {
    private static final String TAG = "TemplateComposite";

    private String outputPath;
    private TemplateModel model;

    private int width;
    private int height;
    /**
     * End of the timeline in microseconds, offset included; both pipeline loops compare against it
     * inclusively.
     */
    private long durationUs;
    private long pts = 0;

    private MediaCodec encoder;
    private MediaMuxer muxer;
    /**
     * Requested encoder format; configureFormat builds it before setupEncoder reads it.
     */
    private MediaFormat videoFormat;
    /**
     * Taken from the first real output buffer; once it is non-null, the video track format has
     * been handed to the muxer.
     */
    private MediaFormat outputFormat;
    private InputSurface inputSurface;
    private QueuedMuxer queuedMuxer;
    private AudioEncoder audioEncoder;

    private AudioProcessor audioProcessor;
    private VideoProcessor videoProcessor;

    private ProgressCallback progressCallback;
    /**
     * Volatile so that a cancel() from another thread is seen by the running loop.
     */
    private volatile boolean cancelled;
    private Bitmap watermark;
    private String watermarkText;

    private PreviewTextureRenderUnit renderUnit;

    /**
     * Reused for every dequeue; signalEndOfStream also reads its flags to detect the end-of-stream
     * buffer.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Indexed by the dequeued buffer index and refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] outputBuffers;

    public interface ProgressCallback {
        void onProgress(double progress);
    }

    /**
     * Builds the audio encoder from the first audio segment's path, so the model needs at least
     * one audio segment. pts starts at getFrameRate() milliseconds converted to microseconds; for
     * example, 40 with a 5000 ms duration gives pts 40000 and durationUs 5040000.
     */
    public TemplateCompositeProcessor(String outputPath, TemplateModel model) {
        this.outputPath = outputPath;
        this.model = model;
        width = model.getCanvasWidth();
        height = model.getCanvasHeight();
        videoProcessor = new VideoProcessor.VideoProcessorBuilder()
                .setSize(width, height)
                .setTotalDuration(model.getDuration() + model.getFrameRate())
                .setVideoSegments(model.getVideoSegments())
                .setEffectSegments(model.getEffectSegments())
                .setStickerSegments(model.getStickerSegments())
                .setVideoOverlaySegments(model.getVideoOverlaySegments())
                .setTextureEffectSegments(model.getTextureEffectSegments())
                .build();
        audioProcessor = new AudioProcessor(model.getAudioSegments(), model.getAudioOverlaySegments());
        AudioTrackSegment audioTrackSegment = model.getAudioSegments().get(0);
        audioEncoder = new AudioEncoder(audioTrackSegment.getPath());
        pts = model.getFrameRate() * 1000L;
        durationUs = pts + model.getDuration() * 1000L;
    }

    /**
     * Returns TaskState.SUCCESS, the exception's own state for a TemplateProcessException, or
     * -20003 after deleting the output when cancelled. Failures inside release() are only logged.
     */
    public TaskState process() {
        try {
            setupMuxer();
            runPipelines();
            finishEncoding();
        } catch (TemplateProcessException e) {
            UnifyCodeLog.logError("TCPProcessError" + e.getErrorCode(), e.toString());
            return e.toTaskState();
        } finally {
            try {
                release();
            } catch (Exception e) {
                e.printStackTrace();
                UnifyCodeLog.logError("TCPReleaseError", "error message = " + e.getMessage());
            }
        }
        if (cancelled) {
            deleteOutput();
            return new TaskState(-20003, "合成取消");
        }
        return TaskState.SUCCESS;
    }

    /**
     * Uses a fixed 30 fps step, matching KEY_FRAME_RATE in configureFormat.
     */
    private void advancePts() {
        pts = FrameRateTimeUtil.nextFrameTime(pts, 30);
    }

    /**
     * Both loops are inclusive: a video frame is also rendered when pts equals durationUs, and
     * audio keeps encoding until its last pts passes durationUs. Audio is interleaved one chunk
     * per frame while it is behind, and progress stays at or below 0.99 until the trailing audio
     * is done.
     */
    private void runPipelines() {
        audioProcessor.seek(pts);
        while (pts <= durationUs) {
            CodeLogProxy.getInstance().logInfo(TemplateCompositeProcessor.class, "runPipelines", "currentPts = " + pts + " : " +
                    "audioPts = " + audioEncoder.getLastPtsUs());
            if (cancelled) {
                return;
            }
            videoProcessor.processFrame(pts);
            int textureId = videoProcessor.getOutputTextureId();
            renderFrame(textureId);
            if (audioEncoder.getLastPtsUs() < durationUs) {
                AudioData audioData = audioProcessor.nextAudioData();
                audioEncoder.encode(audioData);
            }
            advancePts();
            if (progressCallback != null) {
                progressCallback.onProgress(pts / (1.0 * durationUs) * 0.99);
            }
        }
        while (audioEncoder.getLastPtsUs() <= durationUs) {
            CodeLogProxy.getInstance().logInfo(TemplateCompositeProcessor.class, "runPipelines", "run audio : audioPts = " +
                    audioEncoder.getLastPtsUs());
            AudioData audioData = audioProcessor.nextAudioData();
            audioEncoder.encode(audioData);
        }
        if (progressCallback != null) {
            progressCallback.onProgress(1);
        }
    }

    /**
     * Swapping buffers submits the drawn frame to the encoder. The presentation time is set in
     * nanoseconds before the swap: pts in microseconds times 1000, so 40000 us becomes 40000000.
     * After that, at most one output buffer is drained, waiting up to 10 ms.
     */
    private void renderFrame(int textureId) {
        drawFrame(textureId);
        inputSurface.setPresentationTime(pts * 1000);
        inputSurface.swapBuffers();
        drainEncoder(10000L);
    }

    /**
     * Dequeues at most one buffer per call; the timeout is in microseconds, and -1 means wait
     * indefinitely. The parameter shadows the durationUs field of the same name.
     */
    private void drainEncoder(long durationUs) {
        int result = encoder.dequeueOutputBuffer(bufferInfo, durationUs);
        switch (result) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                outputBuffers = encoder.getOutputBuffers();
                Log.debug(TAG, "drainEncoder change");
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Log.debug(TAG, "drainEncoder try again");
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // Ignored here; the format is read from the first data buffer below instead.
                break;
            default:
                // Runs once, so the muxer receives the video format before the first sample is
                // written.
                if (outputFormat == null) {
                    outputFormat = encoder.getOutputFormat(result);
                    queuedMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, outputFormat);
                }
                // The end-of-stream buffer is written with size, offset and time cleared, keeping
                // only its flags, which signalEndOfStream then reads.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    bufferInfo.set(0, 0, 0, bufferInfo.flags);
                }
                // Codec config data is not written as a sample; the buffer is released without
                // rendering.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    encoder.releaseOutputBuffer(result, false);
                    Log.debug(TAG, "drainEncoder BUFFER_FLAG_CODEC_CONFIG : " + pts);
                    break;
                }
                queuedMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, outputBuffers[result], bufferInfo);
                encoder.releaseOutputBuffer(result, false);
                break;
        }
    }

    private void finishEncoding() {
        if (cancelled) {
            return;
        }
        audioEncoder.finish();
        signalEndOfStream();
    }

    /**
     * Flags are reset before the loop so that a value left by an earlier drain cannot end the wait
     * before the end-of-stream buffer arrives.
     */
    private void signalEndOfStream() {
        encoder.signalEndOfInputStream();
        bufferInfo.size = 0;
        bufferInfo.flags = 0;
        // Waits without a timeout for each output buffer still queued, up to the end-of-stream one.
        while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            drainEncoder(-1L);
        }
    }

    /**
     * Creates the render unit on the first frame. The watermark sticker is added only if both a
     * bitmap and non-empty text were set by then; later setWatermark calls are not applied.
     */
    private void drawFrame(int textureId) {
        if (renderUnit == null) {
            renderUnit = new PreviewTextureRenderUnit(width, height, true);
            if (watermark != null && !TextUtils.isEmpty(watermarkText)) {
                renderUnit.setStickerInfo(TemplateConstant.createWatermarkSticker(watermark, watermarkText, width,
                        height));
            }
        }
        renderUnit.render(textureId);
    }

    /**
     * Order matters: the muxer and QueuedMuxer must exist before the encoders start writing, and
     * configureFormat must run before setupEncoder reads videoFormat. Any IOException becomes
     * -20020.
     */
    private void setupMuxer() {
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            queuedMuxer = new QueuedMuxer(
                    muxer,
                    new QueuedMuxer.Listener() {
                        @Override
                        public void onDetermineOutputFormat() {

                        }
                    });
            queuedMuxer.setTrackEnabled(true, true);
            configureFormat();
            setupEncoder();
            audioEncoder.start(queuedMuxer);
        } catch (IOException e) {
            e.printStackTrace();
            throw new TemplateProcessException(-20020, e);
        }
    }

    /**
     * Creates the default encoder for the mime type. If creating or configuring it fails, the
     * encoder name stays as recorded and setup tries the other encoders CodecCIUtils lists for
     * that type, skipping that name. The first candidate that configures is kept, and the first
     * one that throws ends setup with -20013.
     */
    private void setupEncoder() {
        String mime = videoFormat.getString(MediaFormat.KEY_MIME);
        String encoderName = "";
        try {
            encoder = MediaCodec.createEncoderByType(mime);
            encoderName = encoder.getName();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            encoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            // fall back to the other encoders for this mime type
            for (String name : CodecCIUtils.getCodecNames(videoFormat.getString(MediaFormat.KEY_MIME), true)) {
                if (name.equals(encoderName)) {
                    continue;
                }
                if (encoder != null) {
                    encoder.release();
                }
                try {
                    encoder = MediaCodec.createByCodecName(name);
                    encoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    break;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new TemplateProcessException(-20013, e1);
                }
            }
        }

        // The input surface has to be created after configure and before start, as MediaCodec
        // requires for surface input. Making it current lets the later GL draws land on it.
        inputSurface = new InputSurface(encoder.createInputSurface());
        inputSurface.makeCurrent();

        encoder.start();

        outputBuffers = encoder.getOutputBuffers();
    }

    /**
     * Requests H.264 at the canvas size with surface input, 30 fps and a key frame every second.
     * The bit rate is width*height*30*0.15; for example, 720x1280 gives 4147200 bps.
     */
    private void configureFormat() {
        videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (width * height * 30 * 0.15));
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    }

    /**
     * The muxer is stopped only here, after finishEncoding has written the end-of-stream buffer; a
     * stop failure is logged, and the codec, muxer, audio encoder and surface are released
     * afterwards.
     */
    private void release() {
        audioProcessor.release();
        videoProcessor.release();
        try {
            muxer.stop();
        } catch (Exception e) {
            UnifyCodeLog.logError("TCPReleaseError", "mediaMuxer stop is failed , error message = " + e.getMessage());
        }
        encoder.release();
        muxer.release();
        audioEncoder.release();
        inputSurface.release();

        if (renderUnit != null) {
            renderUnit.release();
            renderUnit = null;
        }
    }

    /**
     * Called only after a cancelled run; the result of the delete is ignored.
     */
    private void deleteOutput() {
        File file = new File(outputPath);
        file.delete();
    }

    /**
     * Only sets the flag, which the next loop iteration and finishEncoding check.
     */
    public void cancel() {
        cancelled = true;
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    /**
     * Must be called before process(), because drawFrame reads these values only when it creates
     * the render unit.
     */
    public void setWatermark(Bitmap bitmap, String text) {
        watermark = bitmap;
        watermarkText = text;
    }
}
