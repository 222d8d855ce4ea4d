/*
 * Writes a template composition to an MP4 file by running one video and one audio transcoder into
 * a shared muxer. For each track, the constructor picks a pass-through transcoder when the
 * template passes the CompositeUtils check and the config enables it, otherwise a processing
 * transcoder. process() runs prepare, then the video pipeline loop, then finishing, and releases
 * everything in a finally block. A TemplateProcessException from any stage becomes the returned
 * TaskState, and a cancel seen afterwards turns the result into code -20003 and deletes the output
 * file.
 */
package com.dianping.video.template.process;

import android.media.MediaMuxer;

import com.dianping.video.model.CompositeVideoModel;
import com.dianping.video.monitor.TaskState;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.transcoder.AudioAsyncProcessTranscoder;
import com.dianping.video.template.transcoder.AudioAsyncTrackTranscoder;
import com.dianping.video.template.transcoder.MediaTranscoder;
import com.dianping.video.template.transcoder.VideoProcessTranscoder;
import com.dianping.video.template.transcoder.VideoTrackTranscoder;
import com.dianping.video.template.utils.CompositeUtils;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

import java.io.IOException;

public class AsyncCompositeProcessor extends BaseCompositeProcessor {
    private MediaTranscoder videoTranscoder;
    private MediaTranscoder audioTranscoder;
    private MediaMuxer muxer;
    private boolean noNeedProcessVideo;//是否可以不处理视频
    private boolean enableNoProcessVideo;//是否启用不处理视频
    private String videoRotation;
    private long durationUs;

    public AsyncCompositeProcessor(CompositeVideoModel model) {
        outputPath = model.outputPath;
        // Sums two products of 1000, e.g. frame rate 30 and duration 10000 give 30000 + 10000000 =
        // 10030000; runTranscoding divides the video pts by this to get progress.
        durationUs = model.templateModel.getFrameRate() * 1000L + model.templateModel.getDuration() * 1000L;
        //音频
        boolean noNeedProcessAudio = !CompositeUtils.isInvalidAudioTemplate(model.templateModel);
        audioTranscoder = noNeedProcessAudio && model.audioConfigInfo.enableNoProcessAudio ? new AudioAsyncTrackTranscoder(model.templateModel) : new AudioAsyncProcessTranscoder(model);
        //视频
        noNeedProcessVideo = !CompositeUtils.isInvalidVideoTemplate(model.templateModel);
        enableNoProcessVideo = model.videoConfigInfo.enableNoProcessVideo;
        // Holds the first video segment's path, later handed to MediaUtils to read the rotation,
        // so the template needs at least one video segment or get(0) throws.
        videoRotation = model.templateModel.getVideoSegments().get(0).getPath();
        videoTranscoder = noNeedProcessVideo && enableNoProcessVideo ? new VideoTrackTranscoder(model.templateModel) : new VideoProcessTranscoder(model);

        UnifyCodeLog.logInfo("AsyncCompositeProcessor init", "noNeedProcessAudio = " + noNeedProcessAudio
                + " : enableNoProcessAudio = " + model.audioConfigInfo.enableNoProcessAudio + " : noNeedProcessVideo = " + noNeedProcessVideo
                + " : enableNoProcessVideo = " + enableNoProcessVideo + " : mAudioTranscoder.name = " + audioTranscoder.getClass().getName()
                + " : mVideoTranscoder.name = " + videoTranscoder.getClass().getName());
    }

    /**
     * Runs after the video loop and finishes video, then audio, then stops the muxer, each step
     * with its own error code (-20037, -20038, -20029). A TemplateProcessException from a
     * transcoder is rethrown unchanged to keep its code. When cancelled it returns at once and
     * leaves the muxer to release().
     */
    private void finishAndFillState(TaskState taskState) {
        if (cancelled) {
            return;
        }
        try {
            taskState.setStartTime(videoTranscoder.finish());
            if (videoTranscoder instanceof VideoProcessTranscoder) {
                taskState.setMediaFormat(((VideoProcessTranscoder) videoTranscoder).getOutputFormat());
                taskState.setOutputPath(((VideoProcessTranscoder) videoTranscoder).getCodecName());
            }
            taskState.setFinished(videoTranscoder instanceof VideoTrackTranscoder);
        } catch (TemplateProcessException e) {
            throw e;
        } catch (Exception e) {
            UnifyCodeLog.logError("ACPFinishError-20037", "error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20037, e);
        }
        try {
            taskState.setEndTime(audioTranscoder.finish());
            if (audioTranscoder instanceof AudioAsyncProcessTranscoder) {
                taskState.setBgmPath(((AudioAsyncProcessTranscoder) audioTranscoder).getCodecName());
            }
            taskState.setCancelled(audioTranscoder instanceof AudioAsyncTrackTranscoder);
        } catch (TemplateProcessException e) {
            throw e;
        } catch (Exception e) {
            UnifyCodeLog.logError("ACPFinishError-20038", "error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20038, e);
        }
        try {
            muxer.stop();
            muxer.release();
            // Nulling the muxer keeps release() from stopping it a second time.
            muxer = null;
        } catch (Exception e) {
            UnifyCodeLog.logError("ACPFinishError-20029", "mediaMuxer stop is failed , error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20029, e);
        }
    }

    private void prepare() {
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The rotation hint is set only for pass-through video, and MediaMuxer accepts it only
            // before it starts, so this must come before the transcoders receive the muxer.
            if (noNeedProcessVideo && enableNoProcessVideo) {
                muxer.setOrientationHint(MediaUtils.getVideoRotation(TemplateRenderUtils.appContext, videoRotation));
            }

            QueuedMuxer queuedMuxer = new QueuedMuxer(muxer, new QueuedMuxer.Listener() {
                @Override
                public void onDetermineOutputFormat() {
                }
            });
            // Both tracks are enabled and async mode is set before either transcoder starts
            // writing into the queued muxer.
            queuedMuxer.setTrackEnabled(true, true);
            queuedMuxer.setAsyncMode(true);

            videoTranscoder.start3(queuedMuxer);
            audioTranscoder.start3(queuedMuxer);
        } catch (IOException e) {
            String message = CommonUtil.stackTraceToString(e);
            UnifyCodeLog.logError("ACPInitError", " error message = " + message);
            // The stack trace text is searched so that a full disk yields -20028 and any other I/O
            // failure yields -20020.
            if (message.contains("No space left on device")) {
                throw new TemplateProcessException(-20028, e);
            } else {
                throw new TemplateProcessException(-20020, e);
            }
        }
    }

    /**
     * Audio is released before video. The muxer is stopped in a try whose finally still releases
     * it, and an exception from stop then reaches the catch in process(), which logs it.
     */
    private void release() {
        audioTranscoder.release();
        videoTranscoder.release();
        if (muxer != null) {
            try {
                muxer.stop();
            } finally {
                muxer.release();
            }
        }
    }

    private void runTranscoding() {
        // Only the video transcoder is pumped here; the loop exits when it reports done or when
        // cancel() sets the flag.
        while (!cancelled && !videoTranscoder.isDone()) {
            videoTranscoder.runPipelines();
            double progress = videoTranscoder.getPts() * 1.0 / durationUs;
            if (progressCallback != null) {
                // Scaled by 0.99 so that 1 is reported only after finishing; pts 5015000 of
                // 10030000 gives 0.5, reported as 0.495.
                progressCallback.onProgress(progress * 0.99);
            }
        }
    }

    @Override
    public TaskState process() {
        TaskState taskState = new TaskState(200, "操作成功");
        // Exceptions other than TemplateProcessException are not caught here and propagate out
        // once release has run.
        try {
            prepare();
            runTranscoding();
            finishAndFillState(taskState);
            if (progressCallback != null) {
                progressCallback.onProgress(1);
            }
        } catch (TemplateProcessException e) {
            UnifyCodeLog.logError("ACPProcessError", e.toString());
            return e.toTaskState();
        } finally {
            try {
                release();
            } catch (Exception e) {
                UnifyCodeLog.logError("ACPReleaseError", "error message = " + CommonUtil.stackTraceToString(e));
            }
        }
        // Checked after release so that a cancel during any stage discards the output and replaces
        // the success state with -20003.
        if (cancelled) {
            deleteOutput();
            taskState = new TaskState(-20003, "合成取消");
        }
        return taskState;
    }
}
