/*
 * Encodes frames drawn onto the encoder's input surface using MediaCodec's asynchronous callback
 * mode and writes the encoded samples to a QueuedMuxer. configureCodec attaches a callback whose
 * Handler runs on a dedicated HandlerThread, so output is drained on that thread while the caller
 * keeps submitting frames through setPtsUs. The two threads share mLastEncPts, encodeFinished,
 * encodeCostMs and asyncError, and the callback wakes the waiting caller through notifyAll on
 * lock. getLastPtsUs ends the input, does one timed wait for completion, rethrows any error from
 * the callback, then writes a zero-size end-of-stream sample and returns the elapsed encoding
 * time.
 */
package com.dianping.video.template.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dianping.video.config.PeacockHornConfig;
import com.dianping.video.model.VideoConfigInfo;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

import java.nio.ByteBuffer;

@RequiresApi(api = 23)
public class VideoAsyncEncoder extends VideoBaseEncoder {

    /**
     * Monitor for the handoff between the callback thread and the caller waiting in getLastPtsUs;
     * callbacks call notifyAll on it after they finish or fail.
     */
    private final Object lock = new Object();
    /**
     * Volatile because the callback thread writes it and the caller thread reads it; setPtsUs and
     * getLastPtsUs rethrow it.
     */
    private volatile TemplateProcessException asyncError;
    private HandlerThread callbackThread = new HandlerThread("peacock-video-async-Encoder");
    /**
     * Last presentation time passed to setPtsUs; it is only used in the timeout message.
     */
    private long inputPts;
    /**
     * Milliseconds from startTimeMs until the callback saw completion; getLastPtsUs returns it.
     */
    private long encodeCostMs;

    public VideoAsyncEncoder(VideoConfigInfo videoConfigInfo, long finPts) {
        super(videoConfigInfo, finPts);
        // Started here so that its Looper exists when configureCodec builds the callback Handler;
        // release quits it.
        callbackThread.start();
    }

    @Override
    public long getLastPtsUs() {
        UnifyCodeLog.logInfo("AudioAsyncProcessTranscoder finish", "mLastEncPts = " + mLastEncPts + " : mFinFramePts = " + finishPts
                + " : encodeFinish = " + encodeFinished);

        long finishStartPts = mLastEncPts;
        // Ends surface input; the end-of-stream output buffer then arrives on the callback thread.
        mediaCodec.signalEndOfInputStream();

        // 等待完成
        synchronized (lock) {
            // The check runs inside the same lock that the callback holds when it sets completion,
            // so a notify sent before this point is not lost. There is a single timed wait, and
            // whatever state it returns with goes to the checks below.
            if (!isFinished() && asyncError == null) {
                try {
                    // An interrupt is only printed; control falls through to the error and timeout
                    // checks.
                    lock.wait(PeacockHornConfig.asyncWaitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (asyncError != null) {
                throw asyncError;
            }

            // Neither completion nor an error arrived within the wait, so the encode is reported
            // as timed out with code -20048.
            if (!isFinished()) {
                throw new TemplateProcessException(-20048, "video time out : " + "inputPts = " + inputPts + "finishStartPts = " + finishStartPts + " currentPts = " + mLastEncPts + " mFinFramePts = " + finishPts + " asyncWaitTime = " + PeacockHornConfig.asyncWaitTime);
            }
        }

        // Explicit end-of-stream marker for the muxer's video track; size is 0, so the allocated
        // buffer's contents are never read.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.presentationTimeUs = 0;
        bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        bufferInfo.size = 0;
        bufferInfo.offset = 0;
        ByteBuffer byteBuffer = ByteBuffer.allocate(1000);
        muxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, byteBuffer, bufferInfo);
        byteBuffer.clear();

        // Elapsed milliseconds measured on the callback thread, not a timestamp.
        return encodeCostMs;
    }

    @Override
    public void setPtsUs(long nsecs) {
        // Failures from the callback thread surface on the next frame submission, which stops the
        // producer early.
        if (asyncError != null) {
            throw asyncError;
        }
        super.setPtsUs(nsecs);
        // Kept only for the timeout diagnostics in getLastPtsUs.
        inputPts = nsecs;
    }

    @Override
    protected void configureCodec(MediaFormat format) {
        // MediaCodec requires setCallback before configure for asynchronous mode; the Handler
        // makes the callbacks run on callbackThread.
        mediaCodec.setCallback(new EncodeCallBack(), new Handler(callbackThread.getLooper()));
        mediaCodec.configure(format,
            null,
            null,
            MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    @Override
    public void release() {
        super.release();
        callbackThread.quit();
    }

    /**
     * onInputBufferAvailable is empty because input frames come from the input surface, not from
     * queued buffers.
     */
    private class EncodeCallBack extends MediaCodec.Callback {

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index,
                                            @NonNull MediaCodec.BufferInfo bufferInfo) {
            try {

                // Fallback for when onOutputFormatChanged has not set the format yet: the muxer
                // track must get its format before the first sample is written.
                if (mActualVideoOutputFormat == null) {
                    mActualVideoOutputFormat = mediaCodec.getOutputFormat(index);
                    logInfo("Drain", "mActualVideoOutputFormat is " + mActualVideoOutputFormat.toString());
                    muxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualVideoOutputFormat);
                }


                // Records the error so that the caller thread rethrows it from setPtsUs or
                // getLastPtsUs.
                if (mActualVideoOutputFormat == null) {
                    asyncError = new TemplateProcessException(-20030, "Could not determine actual output format.");
                    return;
                }


                // The end-of-stream buffer is not passed to the muxer; getLastPtsUs writes its own
                // marker after the wait.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    logInfo("Drain","video encode finished,  info.presentationTimeUs=" + bufferInfo.presentationTimeUs + ", mLastEncPts=" + mLastEncPts);

                    // Clears offset, size and time while keeping the flags.
                    bufferInfo.set(0,
                        0,
                        0,
                        bufferInfo.flags);

                    mediaCodec.releaseOutputBuffer(index, false);
                    synchronized (lock) {
                        encodeFinished = true;
                        encodeCostMs = SystemClock.uptimeMillis() - startTimeMs;
                        lock.notifyAll();
                    }
                    return;
                }


                // Codec-specific data already reaches the muxer inside the output format, so these
                // buffers are dropped.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Simply ignore codec config buffers.
                    mediaCodec.releaseOutputBuffer(index, false);
                    logInfo("Drain","DRAIN_STATE_CHANGED result is " + index);
                    return;
                }

                // The write must come before releaseOutputBuffer, because the ByteBuffer belongs
                // to the codec again once it is released.
                muxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mediaCodec.getOutputBuffer(index), bufferInfo);
                // Progress read by isFinished: reaching finishPts counts as done even before end
                // of stream.
                mLastEncPts = bufferInfo.presentationTimeUs;
                mediaCodec.releaseOutputBuffer(index, false);

                // Example: with finishPts 5_000_000, a sample with pts 5_000_000 makes isFinished
                // true, so the waiter wakes without needing the end-of-stream buffer.
                synchronized (lock) {
                    if (isFinished()) {
                        encodeCostMs = SystemClock.uptimeMillis() - startTimeMs;
                        lock.notifyAll();
                    }
                }
            } catch (Exception e) {
                // Any exception while draining becomes error -20014, and the waiter is woken so it
                // fails immediately instead of timing out.
                UnifyCodeLog.logError("VideoAsyncEncoder ERROR-20014", "mLastEncPts = " + mLastEncPts + " : index = "
                        + index + " : error is " + CommonUtil.stackTraceToString(e) + " pre exception = " + (asyncError == null ? "null" : asyncError.getMessage()));
                synchronized (lock) {
                    asyncError = new TemplateProcessException(-20014, "video async encode run time  failed : " + CommonUtil.stackTraceToString(e));
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            // With needthrow false the codec is stopped, released or reset according to the
            // exception's flags, and nothing is thrown on this thread; the error is handed to the
            // caller below.
            handleCodecException("Running", e, false, "mediaCodec info is " + mediaCodecInfo.toString() + "mActualVideoOutputFormat info is " + (mActualVideoOutputFormat != null ? mActualVideoOutputFormat.toString() : "null"));
            synchronized (lock) {
                asyncError = new TemplateProcessException(-20014, "video async encode run time  failed");
                lock.notifyAll();
            }
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            // A second format change is rejected with -20030 because the muxer track format was
            // already set from the first one.
            if (mActualVideoOutputFormat != null) {
                UnifyCodeLog.logError("VideoEncoderFmtChange-20030", "Video output format changed twice.");
                asyncError = new TemplateProcessException(-20030, "Video output format changed twice.");
                return;
            }
            try {
                // The format is set on the muxer here, so the first-output-buffer path in
                // onOutputBufferAvailable skips its own setup.
                mActualVideoOutputFormat = mediaCodec.getOutputFormat();
                logInfo("Drain","output format change  mActualVideoOutputFormat is " + mActualVideoOutputFormat.toString());
                muxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualVideoOutputFormat);
            } catch (Exception e) {
                UnifyCodeLog.logError("setVideoFormatError-20050", CommonUtil.stackTraceToString(e));
                asyncError = new TemplateProcessException(-20050, CommonUtil.stackTraceToString(e));
            }
        }
    }

}
