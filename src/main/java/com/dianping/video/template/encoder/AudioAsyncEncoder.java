/*
 * Encodes PCM audio chunks to AAC with MediaCodec in asynchronous callback mode and passes the
 * encoded samples to a QueuedMuxer. Callers push chunks through encode into a five-slot blocking
 * queue. The codec's input callback runs on a dedicated HandlerThread, takes each chunk and copies
 * its 16-bit samples into an input buffer, while the output callback writes encoded buffers to the
 * muxer. finish queues an end-of-stream marker and waits on a shared lock until the output
 * callback sees end of stream or a callback records an error. start must run before encode or
 * finish, because it creates the codec, attaches the callback and configures it.
 */
package com.dianping.video.template.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.model.MediaCodecAudioInfo;
import com.dianping.video.template.audio.AudioData;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

@RequiresApi(api = Build.VERSION_CODES.M)
public class AudioAsyncEncoder implements IAudioEncoder {
    /**
     * AAC profile written into the requested output format.
     */
    private static final int AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    private MediaCodec codec;
    private QueuedMuxer muxer;
    /**
     * Requested encoder configuration, built once in the constructor from the caller's values,
     * passed to configure in start and printed in the failure logs.
     */
    private MediaFormat outputFormat;

    /**
     * Format the codec actually reports, set by whichever comes first of onOutputFormatChanged or
     * the first onOutputBufferAvailable, and handed to the muxer at that moment; it stays null
     * until then.
     */
    private MediaFormat actualOutputFormat;
    /**
     * Timestamp of the last chunk queued into the codec. It is written on the callback thread and
     * read through getLastPtsUs.
     */
    private long lastPtsUs = 0;
    /**
     * Set under lock once the end-of-stream output buffer has been written to the muxer; finish
     * waits for it.
     */
    private boolean finished = false;
    /**
     * True once the end-of-stream marker has been queued into the codec. After that, input
     * callbacks that find the queue empty return without taking a chunk.
     */
    private boolean inputEos = false;
    private volatile TemplateProcessException error; // 音频编码过程中任何一个异步任务出现异常,统一记录在此属性中,并终止音频编码工作
    /**
     * Capability snapshot filled in start and included in every failure log that prints codec
     * info.
     */
    private MediaCodecAudioInfo codecInfo = new MediaCodecAudioInfo();
    /**
     * Holds at most five pending chunks, so encode blocks the producer whenever it gets five
     * chunks ahead of the codec.
     */
    private BlockingQueue<AudioData> inputQueue = new ArrayBlockingQueue<>(5);
    /**
     * Started in the constructor so its looper already exists when start registers the codec
     * callback.
     */
    private HandlerThread handlerThread;
    /**
     * Monitor that pairs the wait in finish with the notifyAll calls from the callbacks on end of
     * stream or error.
     */
    private final Object lock = new Object();

    public AudioAsyncEncoder(AudioConfigInfo audioConfigInfo) {
        outputFormat = new MediaFormat();
        outputFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);
        outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioConfigInfo.sampleRate);
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioConfigInfo.channelCount);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioConfigInfo.bitRate);
        outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioConfigInfo.maxInputSize);
        handlerThread = new HandlerThread("peacock-audio-async-Encoder");
        handlerThread.start();
    }

    /**
     * Records the encoder's name, bitrate range, supported sample rates and maximum channel count
     * in codecInfo, so later logs show what the device supports; codec must already exist.
     */
    private void queryCodecCapabilities(String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType(mimeType);
        MediaCodecInfo.AudioCapabilities audioCapabilities = capabilities.getAudioCapabilities();
        codecInfo.codecName = codec.getName();
        codecInfo.bitrateRange = audioCapabilities.getBitrateRange();
        codecInfo.supportedSampleRates = audioCapabilities.getSupportedSampleRates();
        codecInfo.supportedSampleRateRanges = audioCapabilities.getSupportedSampleRateRanges();
        codecInfo.maxInputChannelCount = audioCapabilities.getMaxInputChannelCount();
    }

    @Override
    public void start(QueuedMuxer muxer) {
        this.muxer = muxer;
        // Creation, capability query, callback registration and configure share one catch, so a
        // failure in any of them is logged and thrown as a configure failure, with codecInfo
        // filled only as far as it got.
        try {
            codec = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME));
            queryCodecCapabilities(outputFormat.getString(MediaFormat.KEY_MIME));
            // The callback is set before configure, which MediaCodec requires for asynchronous
            // mode, and is bound to the handler thread's looper, so callbacks run there and not on
            // the caller's thread.
            codec.setCallback(new EncodeCallBack(), new Handler(handlerThread.getLooper()));
            codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            logError("Configure", "mediaCodec info is " + codecInfo.toString() + "outputFormat info is " +
                    outputFormat.toString() + "configure error : " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20025, e);
        }
        try {
            // Once started, the codec begins issuing onInputBufferAvailable, and each of those
            // calls blocks on the queue until encode supplies data.
            codec.start();
        } catch (Exception e) {
            logError("Start", "mediaCodec info is " + codecInfo.toString() + "outputFormat info is " +
                    outputFormat.toString() + "audio encode start error : " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20017, e);
        }
        logInfo("Info", "mediaCodec info is " + codecInfo.toString() + "outputFormat info is " + outputFormat.toString());

    }

    @Override
    public String getEncoderName() {
        // Name returned when start has not created the codec or getName throws.
        String encoderName = "audio_default";
        try {
            if (codec != null) {
                encoderName = codec.getName();
            }
        } catch (Exception e) {
            UnifyCodeLog.logError("report_encoder_name", " get Encoder name is failed , error is " + CommonUtil.stackTraceToString(e));
        }
        return encoderName;
    }

    @Override
    public void encode(AudioData audio) {
        // Null chunks are dropped here; ArrayBlockingQueue rejects null elements.
        if (audio == null) {
            return;
        }
        // Rethrows an error recorded by a callback, so the producer stops feeding a failed codec.
        if (error != null) {
            throw error;
        }
        try {
            // Blocks while five chunks are already pending; if interrupted, the chunk is not
            // queued and only the trace is printed.
            inputQueue.put(audio);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        if (error != null) {
            throw error;
        }
        try {
            // An AudioData whose flags equal END_OF_STREAM serves as the end marker; the input
            // callback recognises it by that flag alone.
            AudioData audioData = new AudioData();
            audioData.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            inputQueue.put(audioData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // wait is entered only if neither finished nor error is set while lock is held. The
        // end-of-stream and catch paths set these and notify under the same lock, so a result that
        // arrived before this point is not missed.
        synchronized (lock) {
            try {
                if (!finished && error == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reports a failure that woke the wait or that arrived before it.
        if (error != null) {
            throw error;
        }
    }

    @Override
    public void release() {
        // Does nothing if start never created the codec.
        if (codec != null) {
            codec.release();
        }
    }

    /**
     * Runs on the handler thread. The catch paths turn exceptions into error and notify lock, so
     * that encode and finish can rethrow them on the caller's thread.
     */
    private class EncodeCallBack extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            // Once end of stream has been queued and no chunks remain, this buffer index is left
            // unused, so the callback does not block on an empty queue that will never be filled
            // again.
            if (inputEos && inputQueue.size() == 0) {
                return;
            }
            try {
                // Blocks the callback thread until the next chunk arrives, because the codec offers
                // this buffer index only once.
                AudioData audioData = inputQueue.take();
                if (audioData != null) {
                    // The marker carries no samples, so the codec receives an empty input buffer
                    // with only the end-of-stream flag.
                    if (audioData.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        AudioAsyncEncoder.this.codec.queueInputBuffer(index, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEos = true;
                    } else {
                        ByteBuffer inputBuffer = AudioAsyncEncoder.this.codec.getInputBuffer(index);
                        ShortBuffer shortBuffer = inputBuffer.asShortBuffer();
                        // Copies the chunk's remaining shorts into the codec buffer through a
                        // short view of it. The chunk's buffer is then cleared, which resets its
                        // position and limit.
                        shortBuffer.put(audioData.samples);
                        int capacity = audioData.samples.capacity();
                        audioData.samples.clear();

                        // Samples are 16-bit, so the byte length is the short capacity times two;
                        // for example, 2048 shorts queue 4096 bytes at the chunk's own timestamp.
                        AudioAsyncEncoder.this.codec.queueInputBuffer(index, 0, capacity * 2,
                                audioData.timeUs, 0);
                        lastPtsUs = audioData.timeUs;
                    }
                }
            } catch (Exception e) {
                logError("Running", "mediaCodec info is " + codecInfo.toString() + " outputFormat info is " +
                        outputFormat.toString() + " actual outputFormat info is " +
                        (actualOutputFormat != null ?
                                actualOutputFormat.toString() : " null ")
                        + " audio encode is failed , error is " + CommonUtil.stackTraceToString(e)
                        + " pre exception = " + (error == null ? "null" : error.getMessage()));
                // Replaces any earlier error and wakes finish.
                synchronized (lock) {
                    error = new TemplateProcessException(-20018,
                            "audio encode onInputBufferAvailable runtime failed : " + CommonUtil.stackTraceToString(e));
                    lock.notifyAll();
                }

            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index,
                                            @NonNull MediaCodec.BufferInfo bufferInfo) {
            try {
                // If no format-change callback came first, the format is taken from this buffer's
                // index and registered with the muxer once.
                if (actualOutputFormat == null) {
                    actualOutputFormat = AudioAsyncEncoder.this.codec.getOutputFormat(index);
                    AudioAsyncEncoder.this.muxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO,
                            actualOutputFormat);
                }
                // Without a format the sample is not written to the muxer.
                if (actualOutputFormat == null) {
                    error = new TemplateProcessException(-20031,
                            "Could not determine actual output format.");
                    return;
                }
                // The end-of-stream buffer is zeroed to an empty sample but still passed to the
                // muxer with its flag. Then finished is set under lock to wake finish.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    bufferInfo.set(0, 0, 0, bufferInfo.flags);
                    AudioAsyncEncoder.this.muxer.writeSampleData(QueuedMuxer.SampleType.AUDIO,
                            AudioAsyncEncoder.this.codec.getOutputBuffer(index),
                            bufferInfo);
                    AudioAsyncEncoder.this.codec.releaseOutputBuffer(index, false);
                    synchronized (lock) {
                        finished = true;
                        lock.notifyAll();
                    }
                    return;
                }
                // Codec-specific config data is not written as a sample; the buffer is just
                // returned to the codec.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    AudioAsyncEncoder.this.codec.releaseOutputBuffer(index, false);
                    return;
                }
                // Ordinary encoded frames go to the muxer with the codec's size and timestamp, and
                // the buffer is returned to the codec afterwards so it can be reused.
                AudioAsyncEncoder.this.muxer.writeSampleData(QueuedMuxer.SampleType.AUDIO,
                        AudioAsyncEncoder.this.codec.getOutputBuffer(index),
                        bufferInfo);
                AudioAsyncEncoder.this.codec.releaseOutputBuffer(index, false);
            } catch (Exception e) {
                logError("Running", "mediaCodec info is " + codecInfo.toString() + " outputFormat info is " +
                        outputFormat.toString() + " actual outputFormat info is " +
                        (actualOutputFormat != null ?
                                actualOutputFormat.toString() : " null ")
                        + " audio encode is failed , error is " + CommonUtil.stackTraceToString(e)
                        + " pre exception = " + (error == null ? "null" : error.getMessage()));
                synchronized (lock) {
                    error = new TemplateProcessException(-20018,
                            "audio encode onOutputBufferAvailable runtime failed : " + CommonUtil.stackTraceToString(e));
                    lock.notifyAll();
                }

            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            // Codec-level failures have no buffer to release; the error is stored and finish is
            // woken.
            logError("Running", "mediaCodec info is " + codecInfo.toString() + "outputFormat info is " +
                    outputFormat.toString() + "actual outputFormat info is " +
                    (actualOutputFormat != null ?
                            actualOutputFormat.toString() : " null ")
                    + " audio encode is failed , error is " + CommonUtil.stackTraceToString(e));
            synchronized (lock) {
                error = new TemplateProcessException(-20018,
                        "audio encode runtime failed : " + CommonUtil.stackTraceToString(e));
                lock.notifyAll();
            }
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            // A second format change is recorded as an error, because the muxer already holds the
            // first format.
            if (actualOutputFormat != null) {
                error = new TemplateProcessException(-20031,
                        "audio output format changed twice.");
            } else {
                try {
                    actualOutputFormat = format;
                    AudioAsyncEncoder.this.muxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO,
                            actualOutputFormat);
                } catch (Exception e) {
                    logError("setAudioFormatError-20050", CommonUtil.stackTraceToString(e));
                    error = new TemplateProcessException(-20050,
                            CommonUtil.stackTraceToString(e));
                }
            }
        }
    }

    /**
     * The prefix keeps these logs apart from AudioEncoder, which uses "AudioEnc".
     */
    private void logError(String tag, String msg) {
        UnifyCodeLog.logError("AudioAsyncEnc" + tag, msg);
    }

    private void logInfo(String tag, String msg) {
        UnifyCodeLog.logInfo("AudioAsyncEnc" + tag, msg);
    }

    @Override
    public boolean isFinished() {
        // Becomes true only after the end-of-stream output buffer has been written.
        return finished;
    }

    @Override
    public long getLastPtsUs() {
        // This is an input-side time: the timestamp of the last chunk handed to the codec, not of
        // the last encoded output.
        return lastPtsUs;
    }
}
