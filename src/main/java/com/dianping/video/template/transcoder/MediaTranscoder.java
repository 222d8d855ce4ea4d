/*
 * A common contract that lets a caller start, step, poll, finish and release audio or video
 * transcoders in the same way.
 */
package com.dianping.video.template.transcoder;

import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

public interface MediaTranscoder {
    boolean isDone();

    void start3(QueuedMuxer muxer);

    void runPipelines();

    long getPts();

    long finish();

    void release();
}
