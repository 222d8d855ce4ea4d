// Stand-in for the video SDK transcoder engine (MediaCodec/MediaMuxer plumbing): QueuedMuxer.
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a MediaMuxer from a video and an audio encoder. Samples written before every enabled
 * track's format is known are queued; once all are known the tracks are added, the muxer starts
 * (the listener hears of it) and the queue is flushed in order.
 */
public class QueuedMuxer {

    public enum SampleType {VIDEO, AUDIO}

    public interface Listener {
        void onDetermineOutputFormat();
    }

    private static final int BUFFER_SIZE = 64 * 1024;

    private final MediaMuxer muxer;
    private final Listener listener;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private boolean asyncMode;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private ByteBuffer queueBuffer;
    private final List<SampleInfo> sampleInfoList = new ArrayList<>();
    private boolean started;

    public QueuedMuxer(MediaMuxer muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
    }

    /** Which tracks the output will have; only those formats are waited for. */
    public synchronized void setTrackEnabled(boolean videoEnabled, boolean audioEnabled) {
        this.videoEnabled = videoEnabled;
        this.audioEnabled = audioEnabled;
    }

    /** Whether the two tracks are written from different threads (writes are serialized then). */
    public synchronized void setAsyncMode(boolean asyncMode) {
        this.asyncMode = asyncMode;
    }

    public synchronized void setOutputFormat(SampleType sampleType, MediaFormat format) {
        if (sampleType == SampleType.VIDEO) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
        onSetOutputFormat();
    }

    private void onSetOutputFormat() {
        if (started || (videoEnabled && videoFormat == null) || (audioEnabled && audioFormat == null)) {
            return;
        }
        if (listener != null) {
            listener.onDetermineOutputFormat();
        }
        if (videoEnabled) {
            videoTrackIndex = muxer.addTrack(videoFormat);
        }
        if (audioEnabled) {
            audioTrackIndex = muxer.addTrack(audioFormat);
        }
        muxer.start();
        started = true;
        if (queueBuffer == null) {
            queueBuffer = ByteBuffer.allocate(0);
        }
        queueBuffer.flip();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int offset = 0;
        for (SampleInfo sampleInfo : sampleInfoList) {
            sampleInfo.writeToBufferInfo(bufferInfo, offset);
            muxer.writeSampleData(getTrackIndexForSampleType(sampleInfo.sampleType), queueBuffer, bufferInfo);
            offset += sampleInfo.size;
        }
        sampleInfoList.clear();
        queueBuffer = null;
    }

    public synchronized void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (started) {
            if (bufferInfo.size > 0) {
                muxer.writeSampleData(getTrackIndexForSampleType(sampleType), byteBuf, bufferInfo);
            }
            return;
        }
        if (bufferInfo.size <= 0) {
            return;
        }
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        byteBuf.position(bufferInfo.offset);
        if (queueBuffer == null) {
            queueBuffer = ByteBuffer.allocateDirect(Math.max(BUFFER_SIZE, bufferInfo.size)).order(ByteOrder.nativeOrder());
        } else if (queueBuffer.remaining() < bufferInfo.size) {
            ByteBuffer bigger = ByteBuffer.allocateDirect((queueBuffer.capacity() + bufferInfo.size) * 2).order(ByteOrder.nativeOrder());
            queueBuffer.flip();
            bigger.put(queueBuffer);
            queueBuffer = bigger;
        }
        queueBuffer.put(byteBuf);
        sampleInfoList.add(new SampleInfo(sampleType, bufferInfo.size, bufferInfo));
    }

    public boolean isAsyncMode() {
        return asyncMode;
    }

    private int getTrackIndexForSampleType(SampleType sampleType) {
        return sampleType == SampleType.VIDEO ? videoTrackIndex : audioTrackIndex;
    }

    private static class SampleInfo {
        private final SampleType sampleType;
        private final int size;
        private final long presentationTimeUs;
        private final int flags;

        private SampleInfo(SampleType sampleType, int size, MediaCodec.BufferInfo bufferInfo) {
            this.sampleType = sampleType;
            this.size = size;
            presentationTimeUs = bufferInfo.presentationTimeUs;
            flags = bufferInfo.flags;
        }

        private void writeToBufferInfo(MediaCodec.BufferInfo bufferInfo, int offset) {
            bufferInfo.set(offset, size, presentationTimeUs, flags);
        }
    }
}
