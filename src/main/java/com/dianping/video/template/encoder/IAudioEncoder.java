/*
 * Common contract for audio encoders: start with a muxer, feed chunks through encode, then call
 * finish and release.
 */
package com.dianping.video.template.encoder;

import com.dianping.video.template.audio.AudioData;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

public interface IAudioEncoder {

    boolean isFinished();

    void start(QueuedMuxer muxer);

    long getLastPtsUs();

    String getEncoderName();

    void encode(AudioData audioData);

    void finish();

    void release();
}
