// Stand-in for the video SDK transcoder engine (MediaCodec/MediaMuxer plumbing): AudioPassThroughTrackTranscoder.
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaExtractor;

/** Copies the audio track's encoded samples to the muxer unchanged. */
public class AudioPassThroughTrackTranscoder extends PassThroughTrackTranscoder {

    public AudioPassThroughTrackTranscoder(MediaExtractor extractor, int trackIndex, QueuedMuxer muxer,
                                           QueuedMuxer.SampleType sampleType) {
        super(extractor, trackIndex, muxer, sampleType);
    }
}
