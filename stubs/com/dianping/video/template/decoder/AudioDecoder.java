// Stand-in for the video SDK template engine's MediaCodec audio decoder: AudioDecoder.
package com.dianping.video.template.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file to PCM on its own thread, reporting the format, each
 * decoded chunk and the end to the listener (tagged with the decoder's id).
 */
public class AudioDecoder extends BaseAudioDecoder {

    private static final long TIMEOUT_US = 10000;

    private final Object lock = new Object();
    private Thread decodeThread;
    private volatile boolean running;
    private volatile boolean finished;
    private volatile long pendingSeekUs = -1;

    public AudioDecoder(String sourcePath, String id) {
        this.sourcePath = sourcePath;
        this.codecName = id;
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;
            finished = false;
            decodeThread = new Thread(this::decode, "template-audio-decoder");
            decodeThread.start();
        }
    }

    @Override
    public void stop() {
        Thread thread;
        synchronized (lock) {
            running = false;
            thread = decodeThread;
            decodeThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void seek(long durationMs) {
        pendingSeekUs = durationMs * 1000;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    private void decode() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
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
                return;
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (running) {
                long seekUs = pendingSeekUs;
                if (seekUs >= 0) {
                    pendingSeekUs = -1;
                    extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    codec.flush();
                    inputDone = false;
                }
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
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A source that cannot be decoded ends like an empty one.
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
            finished = true;
            running = false;
            if (listener != null) {
                listener.onFinished(codecName);
            }
        }
    }
}
