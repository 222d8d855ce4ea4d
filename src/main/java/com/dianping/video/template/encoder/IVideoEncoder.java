/*
 * Contract for video encoders that write to a QueuedMuxer, exposing output format, encoder name,
 * finish state and timestamps.
 */
package com.dianping.video.template.encoder;

import android.media.MediaFormat;

import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

public interface IVideoEncoder {

    boolean isFinished();

    long getLastPtsUs();

    void setPtsUs(long ptsUs);

    String getEncoderName();

    MediaFormat getOutputFormat();

    void start(QueuedMuxer muxer);

    void release();
}
