// Stand-in for the video SDK template engine's MediaCodec audio decoder: AudioDecoder.
package com.dianping.video.template.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file to PCM, one step per decodeNext on the caller's
 * thread, reporting the format, each decoded chunk and the end to the listener (tagged with the
 * decoder's id). A file that cannot be decoded is reported as finished straight away.
 */
public class AudioDecoder extends BaseAudioDecoder {

    private static final long TIMEOUT_US = 10000;

    private MediaExtractor extractor;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean inputDone;
    private boolean finished;

    public AudioDecoder(String sourcePath, String id) {
        this.sourcePath = sourcePath;
        this.codecName = id;
    }

    @Override
    public void start() {
        if (codec != null || finished) {
            return;
        }
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(sourcePath);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                finish();
                return;
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void decodeNext() {
        if (finished || codec == null) {
            return;
        }
        try {
            if (!inputDone) {
                int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer input = codec.getInputBuffer(inIndex);
                    int size = input == null ? -1 : extractor.readSampleData(input, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (listener != null) {
                    listener.onFormatChanged(codecName, codec.getOutputFormat());
                }
            } else if (outIndex >= 0) {
                ByteBuffer output = codec.getOutputBuffer(outIndex);
                if (output != null && info.size > 0 && listener != null) {
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    listener.onFrameDecoded(codecName, output, info.presentationTimeUs);
                }
                codec.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    finish();
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void seek(long durationMs) {
        if (codec == null || extractor == null) {
            return;
        }
        extractor.seekTo(durationMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
        inputDone = false;
    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    private void finish() {
        finished = true;
        release();
        if (listener != null) {
            listener.onFinished(codecName);
        }
    }

    private void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
