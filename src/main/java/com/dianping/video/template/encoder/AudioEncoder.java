/*
 * Encodes PCM audio to AAC with MediaCodec in synchronous polling mode on the caller's thread and
 * writes the results to a QueuedMuxer. Each encode call first drains all ready output through
 * drainEncoder, then waits up to 10 ms for an input buffer and copies the chunk's 16-bit samples
 * into it. finish queues an empty end-of-stream input, then drains until the end-of-stream output
 * is seen. If drainEncoder reports a timestamp going backwards, or the loop runs past
 * MAX_DRAIN_ROUNDS passes, finish writes its own end-of-stream sample instead. The configuration
 * comes either from a source file's audio track, of which only the bit rate is reused, or from an
 * AudioConfigInfo, and start must run before encode or finish.
 */
package com.dianping.video.template.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.model.MediaCodecAudioInfo;
import com.dianping.video.template.audio.AudioData;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.utils.CompositeUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.Log;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.transcoder.compat.MediaCodecBufferCompatWrapper;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * description : AAC hardware audio encoder class
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AudioEncoder implements IAudioEncoder {
    private static final String TAG = "AudioEncoder";
    /**
     * Drain result meaning formats or buffers changed or config data was consumed; draining should
     * continue.
     */
    private static final int AUDIO_DRAIN_STATE_CHANGED = 1;
    /**
     * Returned when a dequeued buffer's timestamp is earlier than the previous one; that buffer is
     * released without being written.
     */
    private static final int AUDIO_DRAIN_STATE_PTS_ERROR = 3;
    /**
     * Returned when no output is ready yet; the drain loop in encode stops on it.
     */
    private static final int AUDIO_DRAIN_STATE_RETRY = 2;
    /**
     * Caps the drain loop in finish and also sets how often try-again results are logged, once
     * every 200.
     */
    private static final int MAX_DRAIN_ROUNDS = 200;
    private static final int AUDIO_DRAIN_STATE_TRY_AGAIN = 2;
    /**
     * Returned after a sample has been written to the muxer.
     */
    private static final int AUDIO_DRAIN_STATE_WRITTEN = 0;

    private MediaCodec codec;
    private QueuedMuxer muxer;
    /**
     * Format reported by the codec, set once from INFO_OUTPUT_FORMAT_CHANGED or from the first
     * output buffer, and handed to the muxer at that point.
     */
    private MediaFormat actualOutputFormat;
    /**
     * Encoder configuration built by either constructor and passed to configure in start.
     */
    private MediaFormat configFormat;
    /**
     * Running total of try-again results, used only to throttle logging.
     */
    private int drainEncoderCount;
    private int channelCount;
    private int sampleRate;
    /**
     * Output timestamp last accepted by drainEncoder. It is updated on every call that passes the
     * ordering check, whatever dequeueOutputBuffer returned.
     */
    private long lastPtsUs = 0;
    /**
     * Set when the codec's end-of-stream output is seen or when finish writes its own end. finish
     * loops until it is true.
     */
    private boolean eosReceived = false;
    /**
     * Gives access to input and output buffers; it is rebuilt when the codec reports that its
     * output buffers changed.
     */
    private MediaCodecBufferCompatWrapper bufferWrapper;
    private MediaCodecAudioInfo codecInfo = new MediaCodecAudioInfo();
    /**
     * One BufferInfo reused by every dequeue and by writeEosBuffer, so its fields are valid only
     * until the next call.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Reads the source's first audio track format only to copy its bit rate; the sample rate and
     * channel count are fixed at 44100 Hz stereo. Any failure opening or reading the file is
     * printed, and the default configuration is used.
     */
    public AudioEncoder(String srcPath) {
        MediaFormat mAudioFormat = null;
        android.media.MediaExtractor audioExtractor = null;
        try {
            audioExtractor = new MediaExtractor();
            CompositeUtils.setExtractorSource(audioExtractor, srcPath);
            int audioIndex = VideoUtils.findTrackByMime(audioExtractor, "audio/");
            audioExtractor.selectTrack(audioIndex);

            mAudioFormat = audioExtractor.getTrackFormat(audioIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The extractor is released on both paths; only the format object is kept.
            if (audioExtractor != null) {
                audioExtractor.release();
            }
        }

        if (mAudioFormat != null) {
            sampleRate = 44100;
            channelCount = 2;
            configFormat = new MediaFormat();
            configFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            configFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            configFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            configFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
            // Uses the source's bit rate if it has one, otherwise 128000 bit/s.
            configFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? mAudioFormat.getInteger(MediaFormat.KEY_BIT_RATE)
                    : 128000);
            configFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
            Log.debug(TAG, "origin bgm info : " + mAudioFormat.toString());
        } else {
            sampleRate = 44100;
            channelCount = 2;
            configFormat = new MediaFormat();
            configFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            configFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            configFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            configFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
            configFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            configFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
        }

    }

    /**
     * Builds the configuration straight from the caller's values.
     */
    public AudioEncoder(AudioConfigInfo configInfo) {
        configFormat = new MediaFormat();
        configFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        configFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        configFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, configInfo.sampleRate);
        configFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, configInfo.channelCount);
        configFormat.setInteger(MediaFormat.KEY_BIT_RATE, configInfo.bitRate);
        configFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, configInfo.maxInputSize);

        sampleRate = configInfo.sampleRate;
        channelCount = configInfo.channelCount;
    }

    /**
     * Writes an empty sample flagged end-of-stream straight to the muxer, bypassing the codec;
     * finish uses it when it stops waiting for the codec's own end. Size and offset are zero, so
     * the sample has no payload.
     */
    private void writeEosBuffer() {
        bufferInfo.presentationTimeUs = 0;
        //send EOS frame to muxer
        bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        bufferInfo.size = 0;
        bufferInfo.offset = 0;
        ByteBuffer outBuffer = ByteBuffer.allocate(1000);
        muxer.writeSampleData(QueuedMuxer.SampleType.AUDIO,
                outBuffer, bufferInfo);
        outBuffer.clear();
    }

    /**
     * Dequeues at most one output buffer without waiting and reports the outcome as a drain-state
     * constant. Try-again, buffers-changed and format-changed statuses return early. A real buffer
     * first gets the format registered with the muxer if needed, then is either dropped as config
     * data or written to the muxer, and its end-of-stream flag sets eosReceived.
     */
    private int drainEncoder() {
        //获取输出buffer index
        int result = codec.dequeueOutputBuffer(bufferInfo, 0);

        // A real buffer whose positive timestamp is below the previous one is released unwritten,
        // and lastPtsUs keeps the higher value; for example, a previous 46439 us and a current
        // 23219 us give PTS_ERROR. Timestamps of zero always pass this check.
        if (bufferInfo.presentationTimeUs < lastPtsUs && result >= 0 && bufferInfo.presentationTimeUs > 0) {
            Log.debug(TAG, "drainAudioEncoder error : prePts = " + lastPtsUs + " : current pts = " + bufferInfo.presentationTimeUs + " : result = " + result);

            CodeLogProxy.getInstance().logDebug(AudioEncoder.class, "drainAudioEncoder", "error: : prePts = " + lastPtsUs + " : current pts = " + bufferInfo.presentationTimeUs);
            codec.releaseOutputBuffer(result, false);

            return AUDIO_DRAIN_STATE_PTS_ERROR;
        }

        lastPtsUs = bufferInfo.presentationTimeUs;

        if (Log.isEnabled()) {
            Log.debug(TAG, "drainAudioEncoder result : " + result + " : pts = " + bufferInfo.presentationTimeUs + " : size = " + bufferInfo.size);
        }
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                drainEncoderCount++;

                // Logs on every 200th try-again result only, for example at counts 200, 400 and
                // 600.
                if (drainEncoderCount % MAX_DRAIN_ROUNDS == 0) {
                    logInfo("Drain", "INFO_TRY_AGAIN_LATER drainEncoderCount is " + drainEncoderCount);
                }

                return AUDIO_DRAIN_STATE_RETRY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                // The codec replaced its output buffer array, so the wrapper is rebuilt to read
                // from the new one.
                bufferWrapper = new MediaCodecBufferCompatWrapper(codec);
                return AUDIO_DRAIN_STATE_CHANGED;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The muxer already has the first format, so a second one is fatal.
                if (actualOutputFormat != null) {
                    UnifyCodeLog.logError("AudioEncoderFmtChange-20031", "Audio output format changed twice.");
                    throw new TemplateProcessException(-20031,
                            "Audio output format changed twice.");
                }
                actualOutputFormat = codec.getOutputFormat();
                logInfo("Drain", "INFO_OUTPUT_FORMAT_CHANGED mActualAudioOutputFormat is " + actualOutputFormat.toString());
                muxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO,
                        actualOutputFormat);
                return AUDIO_DRAIN_STATE_CHANGED;
            default:
                break;
        }

        // When output arrives before any format-change status, the format is taken from this
        // buffer's index and given to the muxer.
        if (actualOutputFormat == null) {
            actualOutputFormat = codec.getOutputFormat(result);
            logInfo("Drain", "mActualAudioOutputFormat is " + actualOutputFormat.toString());
            muxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO,
                    actualOutputFormat);
        }
        if (actualOutputFormat == null) {
            UnifyCodeLog.logError("AudioEncoderFormatChange-20031", "Could not determine actual output format.");
            throw new TemplateProcessException(-20031,
                    "Could not determine actual output format.");
        }
        // The end-of-stream buffer is zeroed but, unless it also carries the config flag, it is
        // still written below with its flag.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            //MediaCodec.BUFFER_FLAG_END_OF_STREAM
            bufferInfo.set(0, 0, 0, bufferInfo.flags);
            eosReceived = true;
        }
        // Config data is not written as a sample; the buffer is returned and draining continues.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            //MediaCodec.BUFFER_FLAG_CODEC_CONFIG
            codec.releaseOutputBuffer(result, false);
            CodeLogProxy.getInstance().logDebug(AudioEncoder.class, "drainAudioEncoder", "return DRAIN_STATE_CHANGED : audio pts = " + lastPtsUs);

            return AUDIO_DRAIN_STATE_CHANGED;
        }
        // Writes the sample with the codec's size and timestamp, then returns the buffer to the
        // codec so it can be reused.
        muxer.writeSampleData(QueuedMuxer.SampleType.AUDIO,
                bufferWrapper.getOutputBuffer(result),
                bufferInfo);
        codec.releaseOutputBuffer(result, false);
        return AUDIO_DRAIN_STATE_WRITTEN;
    }

    /**
     * Fills codecInfo with the encoder's name and audio capabilities for the logs; codec must
     * already exist.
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

        // Creation, capability query and configure share one catch, so all of them are reported as
        // a configure failure, with codecInfo filled only as far as it got.
        try {
            codec = MediaCodec.createEncoderByType(configFormat.getString(MediaFormat.KEY_MIME));
            queryCodecCapabilities(configFormat.getString(MediaFormat.KEY_MIME));
            codec.configure(configFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            logError("Configure", "mediaCodec info is " + codecInfo.toString() + "outputFormat info is " +
                    configFormat.toString() + "configure error : " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20025, e);
        }

        try {
            codec.start();
            // The wrapper is built after start, because the codec's buffers exist only once it is
            // running.
            bufferWrapper = new MediaCodecBufferCompatWrapper(codec);
        } catch (Exception e) {
            logError("Start", "mediaCodec info is " + codecInfo.toString() + "outputFormat info is " +
                    configFormat.toString() + "audio encode start error : " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20017, e);
        }
        logInfo("Info", "mediaCodec info is " + codecInfo.toString() + "outputFormat info is " + configFormat.toString());

    }

    @Override
    public String getEncoderName() {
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
        if (audio == null) {
            return;
        }
        try {
            // Drains all ready output before asking for input, which frees output buffers. The
            // loop ends only on RETRY, so results such as PTS_ERROR or CHANGED keep it draining.
            while (drainEncoder() != AUDIO_DRAIN_STATE_RETRY)
                ;
            // Waits up to 10000 us (10 ms) for an input buffer; if none frees up in that time,
            // this chunk is not queued.
            int inputIndex = codec.dequeueInputBuffer(10000);
            if (inputIndex >= 0) {
                ByteBuffer data = bufferWrapper.getInputBuffer(inputIndex);
                ShortBuffer shortBuffer = data.asShortBuffer();
                shortBuffer.put(audio.samples);

                // The byte length is the short capacity times two; for example, 1024 shorts queue
                // 2048 bytes.
                int capacity = audio.samples.capacity();
                audio.samples.clear();

                long temp = audio.timeUs;

                codec.queueInputBuffer(inputIndex, 0, capacity * 2, temp, 0);
                Log.debug(TAG, "handleAudioData : presentationTimeUs = " + temp + ": : before = " + audio.timeUs + " : " + capacity);
            }
        } catch (Exception e) {
            // Any failure, including one from drainEncoder, is logged with both formats and
            // rethrown as a runtime failure; the original exception appears only in the log.
            logError("Running", "mediaCodec info is " + codecInfo.toString() + "outputFormat info is " +
                    configFormat.toString() + "actual outputFormat info is " +
                    (actualOutputFormat != null ?
                            actualOutputFormat.toString() : " null ")
                    + " audio encode is failed , error is " + CommonUtil.stackTraceToString(e));
            throw new TemplateProcessException(-20018, "audio encode runtime failed");
        }

    }

    @Override
    public void finish() {
        UnifyCodeLog.logInfo("AudioEncFinish", "finishAudio start");
        //finish audio encoder,release left buffer
        while (true) {
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                UnifyCodeLog.logInfo("AudioEncFinish", "finishAudio put end buffer,audioFinish=" + eosReceived);
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }

            drainEncoder();
        }

        // errorCount counts every pass of the loop below. When it exceeds MAX_DRAIN_ROUNDS, on the
        // 202nd pass, finish writes its own end-of-stream sample and stops.
        int errorCount = 0;
        while (!eosReceived) {
            //获取编码后的音频buffer并放入mux中
            int state = drainEncoder();
            // Sleeps 10 ms when no output is ready, so a run of try-again passes reaches the pass
            // limit after about two seconds.
            if (state == AUDIO_DRAIN_STATE_RETRY) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up can still see it.
                    Thread.currentThread().interrupt();
                }
            }
            // A timestamp going backwards ends the stream at once with an end-of-stream sample
            // written here.
            if (state == AUDIO_DRAIN_STATE_PTS_ERROR) {
                UnifyCodeLog.logError("AudioEncFinish", "finishAudio error and create finish data");
                writeEosBuffer();
                eosReceived = true;
            }
            if (errorCount > MAX_DRAIN_ROUNDS) {
                UnifyCodeLog.logError("AudioEncFinish", "finishAudio run more times and create finish data");
                writeEosBuffer();
                eosReceived = true;
            }
            errorCount++;
        }
    }

    @Override
    public void release() {
        // Setting codec to null makes a second release do nothing and makes getEncoderName return
        // the default name from then on.
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }

    private void logError(String tag, String msg) {
        UnifyCodeLog.logError("AudioEnc" + tag, msg);
    }

    private void logInfo(String tag, String msg) {
        UnifyCodeLog.logInfo("AudioEnc" + tag, msg);
    }

    @Override
    public boolean isFinished() {
        // True after either the codec's own end of stream or the one finish writes itself.
        return eosReceived;
    }

    @Override
    public long getLastPtsUs() {
        // This is an output-side time: the timestamp last accepted by drainEncoder.
        return lastPtsUs;
    }

}
