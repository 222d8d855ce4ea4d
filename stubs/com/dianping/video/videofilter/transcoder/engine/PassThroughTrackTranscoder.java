// Stand-in for the video SDK transcoder engine (MediaCodec/MediaMuxer plumbing): PassThroughTrackTranscoder.
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Copies one track's encoded samples from the extractor to the muxer unchanged, from the seek
 * position until the track ends or stop is called.
 */
public class PassThroughTrackTranscoder {

    private final MediaExtractor extractor;
    private final int trackIndex;
    private final QueuedMuxer muxer;
    private final QueuedMuxer.SampleType sampleType;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer buffer;
    private boolean finished;
    private boolean stopRequested;
    private long writtenPresentationTimeUs;

    public PassThroughTrackTranscoder(MediaExtractor extractor, int trackIndex, QueuedMuxer muxer,
                                      QueuedMuxer.SampleType sampleType) {
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.muxer = muxer;
        this.sampleType = sampleType;
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        muxer.setOutputFormat(sampleType, format);
        int bufferSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
        buffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
    }

    public void seekTo(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /** Writes one sample; false when there was nothing to do. */
    public boolean stepPipeline() {
        if (finished) {
            return false;
        }
        int index = extractor.getSampleTrackIndex();
        if (stopRequested || index < 0) {
            buffer.clear();
            bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            muxer.writeSampleData(sampleType, buffer, bufferInfo);
            finished = true;
            return true;
        }
        if (index != trackIndex) {
            return false;
        }
        buffer.clear();
        int sampleSize = extractor.readSampleData(buffer, 0);
        if (sampleSize > buffer.capacity()) {
            buffer = ByteBuffer.allocateDirect(sampleSize).order(ByteOrder.nativeOrder());
            sampleSize = extractor.readSampleData(buffer, 0);
        }
        boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        bufferInfo.set(0, sampleSize, extractor.getSampleTime(), flags);
        muxer.writeSampleData(sampleType, buffer, bufferInfo);
        writtenPresentationTimeUs = bufferInfo.presentationTimeUs;
        extractor.advance();
        return true;
    }

    /** The next step ends the track. */
    public void stop() {
        stopRequested = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getWrittenPresentationTimeUs() {
        return writtenPresentationTimeUs;
    }

    public void release() {
        buffer = null;
    }
}
