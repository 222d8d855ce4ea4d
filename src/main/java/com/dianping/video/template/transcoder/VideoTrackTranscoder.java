/*
 * Copies the video track of the first video segment's file into the muxer without re-encoding, on
 * the caller's thread. start3 opens the extractor, selects the first video track, builds a
 * PassThroughTrackTranscoder and seeks it to the start time. runPipelines steps the pass-through
 * once per call and stops it when the written pts reaches durationUs. Setup failures throw -20054
 * and step failures throw -20053. finish stops the pass-through and returns the milliseconds
 * elapsed since start3.
 */
package com.dianping.video.template.transcoder;

import android.media.MediaExtractor;
import android.os.SystemClock;

import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.material.core.VideoMaterial;
import com.dianping.video.template.utils.CompositeUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.PassThroughTrackTranscoder;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;
import com.dianping.video.videofilter.transcoder.utils.MediaExtractorUtils;

public class VideoTrackTranscoder implements MediaTranscoder {
    PassThroughTrackTranscoder passThroughTranscoder;
    MediaExtractor extractor;
    TemplateModel model;
    long durationUs;
    /**
     * Uptime recorded at the start of start3; finish subtracts it to report the elapsed time.
     */
    long startTimeMs;

    public VideoTrackTranscoder(TemplateModel model) {
        this.model = model;
    }

    @Override
    public void start3(QueuedMuxer muxer) {
        extractor = new MediaExtractor();
        try {
            startTimeMs = SystemClock.uptimeMillis();
            CompositeUtils.setExtractorSource(extractor, model.getVideoSegments().get(0).getPath());
            MediaExtractorUtils.TrackResult extractVideoResult = MediaExtractorUtils.getFirstVideoAndAudioTrack(extractor);
            passThroughTranscoder = new PassThroughTrackTranscoder(extractor, extractVideoResult.videoTrackIndex, muxer, QueuedMuxer.SampleType.VIDEO);
            extractor.selectTrack(extractVideoResult.videoTrackIndex);
            final VideoMaterial material = model.getVideoSegments().get(0).getMaterial();
            // With getWidth() 500 and getHeight() 3000, startTime is 500000 and durationUs is
            // 3500000, an end pts rather than a length.
            final long startTime = (material.getWidth() * 1000);
            durationUs = material.getHeight() * 1000 + startTime;
            passThroughTranscoder.seekTo(startTime);
        } catch (Exception e) {
            // The extractor is released and cleared on failure, so a later release call skips it.
            extractor.release();
            extractor = null;
            UnifyCodeLog.logError("VIDEO_TRANSCODER_INIT_ERROR -20054", "init muxer failed , error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20054, e);
        }
    }

    @Override
    public void runPipelines() {
        if (isDone()) return;
        try {
            // Requests a stop once the written pts reaches durationUs; callers keep stepping until
            // isDone reports true.
            if (getPts() >= durationUs && !isDone()) passThroughTranscoder.stop();
            passThroughTranscoder.stepPipeline();
            UnifyCodeLog.logInfo("VideoTrackTranscoder runPipelines", "current pts = " + getPts() + " : durationUs = " + durationUs);
        } catch (Exception e) {
            UnifyCodeLog.logError("VIDEO_TRANSCODER_RUN_ERROR -20053", "runPipelines failed , error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20053, e);
        }
    }

    @Override
    public long finish() {
        passThroughTranscoder.stop();
        return SystemClock.uptimeMillis() - startTimeMs;
    }

    @Override
    public void release() {
        if (passThroughTranscoder != null) passThroughTranscoder.release();
        if (extractor != null) extractor.release();
        extractor = null;
    }

    @Override
    public boolean isDone() {
        // There is no null guard, so this requires start3 to have succeeded.
        return passThroughTranscoder.isFinished();
    }

    @Override
    public long getPts() {
        return passThroughTranscoder.getWrittenPresentationTimeUs();
    }
}
