/*
 * Mixes the template's audio segments and audio overlay segments through an AudioProcessor and
 * encodes the result on a dedicated background thread that writes to a QueuedMuxer. start3 stores
 * the muxer and starts the thread. run starts the encoder, seeks to startUs, then repeats
 * runPipelines under the lock until the encoder's last pts reaches durationUs or release is
 * called, and finally finishes the encoder and notifies. finish blocks the caller on the same lock
 * until the worker notifies, then rethrows any worker error or reports a timeout. The lock, error,
 * released and elapsedMs fields are shared between the worker thread and the caller.
 */
package com.dianping.video.template.transcoder;

import android.os.Build;
import android.os.SystemClock;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.model.CompositeVideoModel;
import com.dianping.video.template.audio.AudioData;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.encoder.AudioAsyncEncoder;
import com.dianping.video.template.encoder.AudioEncoder;
import com.dianping.video.template.encoder.IAudioEncoder;
import com.dianping.video.template.process.AudioProcessor;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FlavorCompat;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;
import com.sankuai.android.jarvis.Jarvis;

public class AudioAsyncProcessTranscoder implements MediaTranscoder, Runnable {
    private AudioProcessor audioProcessor;
    private IAudioEncoder encoder;
    private QueuedMuxer muxer;

    /**
     * Guards every processor and encoder call made by the worker against release, and is also the
     * monitor that finish waits on and run notifies.
     */
    private final Object lock = new Object();
    /**
     * Set by the worker thread on failure and rethrown on the caller's thread by finish.
     */
    private TemplateProcessException error;
    /**
     * Set under the lock by release; the worker checks it before each step so no processing
     * happens after resources are freed.
     */
    private boolean released;
    private long startUs;
    private long durationUs;
    /**
     * Holds the start uptime while run is working, then the elapsed milliseconds, or -100 after a
     * failure.
     */
    private long elapsedMs;

    public AudioAsyncProcessTranscoder(CompositeVideoModel compositeVideoModel) {
        audioProcessor = new AudioProcessor(compositeVideoModel.templateModel.getAudioSegments(), compositeVideoModel.templateModel.getAudioOverlaySegments());
        audioProcessor.setConfigInfo(compositeVideoModel.audioConfigInfo);
        encoder = createEncoder(compositeVideoModel.audioConfigInfo);
        // durationUs is an end pts, not a length: with getFrameRate() 500 and getDuration() 3000,
        // startUs is 500000 and durationUs is 3500000.
        startUs = compositeVideoModel.templateModel.getFrameRate() * 1000L;
        durationUs = startUs + compositeVideoModel.templateModel.getDuration() * 1000L;
    }

    /**
     * Picks the first encoder that applies: the flavor encoder if it is enabled and its factory
     * returns non-null, then the async encoder on API 23 or later with speed-up enabled, otherwise
     * the plain AudioEncoder.
     */
    private IAudioEncoder createEncoder(AudioConfigInfo audioConfigInfo) {
        if (audioConfigInfo.flavorEncoderEnabled) {
            IAudioEncoder audioEncoder = FlavorCompat.createAudioEncoder(audioConfigInfo);
            if (audioEncoder != null) {
                return audioEncoder;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioConfigInfo.encodeSpeedUpEnabled) {
            return new AudioAsyncEncoder(audioConfigInfo);
        }
        return new AudioEncoder(audioConfigInfo);
    }

    @Override
    public void start3(QueuedMuxer muxer) {
        this.muxer = muxer;
        // The muxer is assigned before the thread starts, so run sees it when it calls
        // encoder.start.
        Jarvis.newThread("peacock_audio_processor", this).start();
    }

    @Override
    public void runPipelines() {
        // Each call encodes one chunk of processed audio, which advances the encoder's last pts
        // that isDone compares against durationUs.
        AudioData audioData = audioProcessor.nextAudioData();
        encoder.encode(audioData);
        UnifyCodeLog.logInfo("AudioAsyncProcessTranscoder runPipelines", "current pts = " + getPts() + " : durationUs = " + durationUs);
    }

    // Blocks until the encoding thread has finished or failed.
    @Override
    public long finish() {
        UnifyCodeLog.logInfo("AudioAsyncProcessTranscoder finish", "mAudioEncoder.pts = " + encoder.getLastPtsUs() + " : durationUs = " + durationUs);
        synchronized (lock) {
            // The wait is not in a loop, so an interruption or an early wake-up falls through to
            // the checks below; with no error and an unfinished encoder this surfaces as the
            // -20049 timeout.
            if (!encoder.isFinished() && error == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Rethrows the worker's failure on the calling thread.
            if (error != null) throw error;
            if (!encoder.isFinished())
                throw new TemplateProcessException(-20049, "audio time out ");
        }
        return elapsedMs;
    }

    @Override
    public void release() {
        // Holding the lock keeps release from freeing the processor and encoder in the middle of a
        // worker step.
        synchronized (lock) {
            released = true;
            audioProcessor.release();
            encoder.release();
        }
    }

    @Override
    public void run() {
        try {
            elapsedMs = SystemClock.uptimeMillis();
            encoder.start(muxer);
            // Seeks before the first step so the first audio data begins at startUs.
            seekTo(startUs);
            while (!isDone() && !released) {
                synchronized (lock) {
                    // Rechecks under the lock because release may have run after the
                    // unsynchronized loop test.
                    if (released) break;
                    runPipelines();
                }
            }
            synchronized (lock) {
                // Skips finishing an encoder that release has already freed.
                if (!released) encoder.finish();
            }

            elapsedMs = SystemClock.uptimeMillis() - elapsedMs;
            synchronized (lock) {
                // Wakes finish after a successful run.
                lock.notifyAll();
            }
        } catch (Exception e) {
            synchronized (lock) {
                // Keeps a TemplateProcessException as thrown and wraps any other exception with
                // code -20047.
                error = e instanceof TemplateProcessException ? (TemplateProcessException) e : new TemplateProcessException(-20047, e);
                lock.notifyAll();
            }
            UnifyCodeLog.logError("Audioapt" + error.getErrorCode(), "error is " + CommonUtil.stackTraceToString(e));
            // Marks the failure in elapsedMs; finish throws error before it would return this
            // value.
            elapsedMs = -100;
        }
    }

    @Override
    public boolean isDone() {
        return (encoder.getLastPtsUs() >= durationUs);
    }

    @Override
    public long getPts() {
        return encoder.getLastPtsUs();
    }

    public String getCodecName() {
        return encoder.getEncoderName();
    }

    public void seekTo(long positionUs) {
        audioProcessor.seek(positionUs);
    }
}
