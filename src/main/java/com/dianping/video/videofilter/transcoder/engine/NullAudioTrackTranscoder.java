/*
 * Copies already-encoded audio samples from a separate file straight into the muxer without
 * decoding, keeping pace with the video extractor passed in. The constructor opens the file and
 * selects its first audio track, falling back to track 0 if none is found. It then registers that
 * track's format with the muxer. Each stepPipeline call writes audio samples until the audio time
 * reaches the video extractor's current sample time. Running out of audio, or a prior
 * signalEndOfStream call, makes the next step write one empty end-of-stream sample and mark the
 * transcoder finished.
 */
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dianping.video.model.TranscodeVideoModel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 音频通道转码器 不经过编解码 直接从单独的音频文件复制采样数据写入 muxer
 */

public class NullAudioTrackTranscoder implements TrackTranscoder{

    private final QueuedMuxer muxer;
    private long lastPresentationTimeUs;
    private final MediaExtractor extractor;//视频的 extractor
    private MediaExtractor audioExtractor;//单独读取音频的 extractor
    /**
     * Direct buffer reused for every sample; it is cleared before each read so readSampleData
     * starts at position 0.
     */
    private ByteBuffer buffer;
    private int bufferSize = 64 * 1024;
    private boolean endOfStreamRequested;
    private boolean finished;

    private MediaFormat outputFormat;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private String inputPath;
    private final QueuedMuxer.SampleType sampleType;

    private static final boolean VERBOSE = false;
    private static final String TAG = "NullAudioTrack";

    public NullAudioTrackTranscoder(MediaExtractor extractor, QueuedMuxer muxer, String inputPath, QueuedMuxer.SampleType sampleType) {
        this.extractor = extractor;
        this.muxer = muxer;
        this.sampleType = sampleType;
        this.inputPath = inputPath;
        buffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
        audioExtractor = new MediaExtractor();
        try {
            audioExtractor.setDataSource(inputPath);
            int index = 0;
            int trackCount = audioExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = audioExtractor.getTrackFormat(i);

                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    index = i;
                    break;
                }
            }

            audioExtractor.selectTrack(index);
            final MediaFormat sourceFormat = audioExtractor.getTrackFormat(index);
            // The source format is handed to the muxer unchanged because samples are never
            // re-encoded.
            outputFormat = sourceFormat;
        } catch (IOException e) {
            e.printStackTrace();
            // The extractor is released before rethrowing so a failed open does not leak it;
            // callers receive an unchecked IllegalStateException.
            audioExtractor.release();
            throw new IllegalStateException(e);
        }
        // Registered in the constructor, so the muxer knows this track's format before any sample
        // is written.
        this.muxer.setOutputFormat(this.sampleType, outputFormat);
    }

    @Override
    public boolean stepPipeline() {
        if (finished) {
            return false;
        }
        // Set by signalEndOfStream; the end-of-stream marker is an empty sample with size 0 and
        // time 0.
        if (endOfStreamRequested) {
            buffer.clear();
            bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            muxer.writeSampleData(sampleType, buffer, bufferInfo);
            finished = true;
            return true;
        }
        // 音频追赶到视频 extractor 当前的采样时间为止
        while (audioExtractor.getSampleTime() < extractor.getSampleTime()) {
            buffer.clear();
            int trackDataSize = audioExtractor.readSampleData(buffer, 0);
            if (trackDataSize < 0) {
                buffer.clear();
                bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                muxer.writeSampleData(sampleType,buffer,bufferInfo);
                finished = true;
                return true;
            }
            int sampleFlags = audioExtractor.getSampleFlags();
            boolean isKeyFrame = (sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) !=0;
            // Offset is always 0 because each sample fills the buffer from its start; only the
            // sync flag is carried over, as a key-frame flag.
            bufferInfo.set(0, trackDataSize, audioExtractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(sampleType, buffer, bufferInfo);
            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
            audioExtractor.advance();

        }

        // Returns true only on the step that writes the end-of-stream marker.
        return false;
    }

    @Override
    public void release() {

        if (audioExtractor != null) {
            audioExtractor.release();
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void signalEndOfStream() {
        endOfStreamRequested = true;
    }

    @Override
    public void seekTo(long timeUs) {

    }


    @Override
    public void setTranscodeVideoModel(TranscodeVideoModel transcodeVideoModel) {

    }




    @Override
    public void setTimeUs(long timeUs) {

    }

    @Override
    public void setup() {

    }

    @Override
    public long getLastPresentationTimeUs() {
        return lastPresentationTimeUs;
    }

    @Override
    public MediaFormat getOutputFormat() {
        return null;
    }


}
