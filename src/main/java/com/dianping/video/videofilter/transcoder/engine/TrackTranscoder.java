package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaFormat;

import com.dianping.video.model.TranscodeVideoModel;

/**
 * One track of a transcode: set up, then stepped until finished, writing its samples to the muxer.
 */
public interface TrackTranscoder {

    void setup();

    /** Moves the pipeline on by one step; false when there was nothing to do. */
    boolean stepPipeline();

    boolean isFinished();

    void signalEndOfStream();

    void seekTo(long timeUs);

    void setTranscodeVideoModel(TranscodeVideoModel transcodeVideoModel);

    void setTimeUs(long timeUs);

    long getLastPresentationTimeUs();

    MediaFormat getOutputFormat();

    void release();
}
