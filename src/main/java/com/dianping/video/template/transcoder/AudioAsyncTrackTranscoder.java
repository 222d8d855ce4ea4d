/*
 * Copies the audio track of the first video segment's file into the muxer without re-encoding, on
 * a background thread. start3 stores the muxer and starts the thread. run checks that the file
 * exists and opens it, either through a content URI or through a FileInputStream descriptor. It
 * then builds an AudioPassThroughTrackTranscoder for the first audio track, seeks it, and steps it
 * under the lock until it reports finished or release is called. finish waits on the lock for the
 * worker and rethrows its error, or throws a timeout. Failures use code -20001 for a missing file,
 * -20032 for setup and -20046 for stepping.
 */
package com.dianping.video.template.transcoder;

import android.media.MediaExtractor;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.URLUtil;

import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.material.core.AudioMaterial;
import com.dianping.video.template.model.tracksegment.AudioTrackSegment;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.AudioPassThroughTrackTranscoder;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;
import com.dianping.video.videofilter.transcoder.utils.MediaExtractorUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class AudioAsyncTrackTranscoder implements MediaTranscoder, Runnable {
    AudioPassThroughTrackTranscoder passThroughTranscoder;
    TemplateProcessException error;
    MediaExtractor extractor;
    FileInputStream inputStream;
    TemplateModel model;
    QueuedMuxer muxer;
    /**
     * Set by run from the first audio segment's material; it stays 0 until setup succeeds.
     */
    long durationUs;
    private final Object lock = new Object();
    private boolean released;
    /**
     * Holds the start uptime during run, then the elapsed milliseconds, or -100 after a failure.
     */
    private long elapsedMs;

    public AudioAsyncTrackTranscoder(TemplateModel model) {
        this.model = model;
    }

    @Override
    public void start3(QueuedMuxer muxer) {
        this.muxer = muxer;
        Jarvis.newThread("peacock_audio_track", this).start();
    }

    @Override
    public void runPipelines() {
        if (isDone() || released) return;
        // Requests a stop on the pass-through once the written pts reaches durationUs; the loop in
        // run keeps stepping until isFinished reports true.
        if (getPts() >= durationUs && !isDone()) passThroughTranscoder.stop();
        passThroughTranscoder.stepPipeline();
        UnifyCodeLog.logInfo("AudioAsyncTrackTranscoder runPipelines", "current pts = " + getPts() + " : durationUs = " + durationUs);
    }

    @Override
    public long finish() {
        synchronized (lock) {
            // There is a single wait with no loop, so an interruption or early wake-up without
            // completion ends as the -20049 timeout below.
            if (error == null && !isDone()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (error != null) {
                throw error;
            } else if (!isDone()) {
                throw new TemplateProcessException(-20049, "audio time out ");
            }
        }
        // Reaching here requires isDone to be true, so passThroughTranscoder is non-null.
        passThroughTranscoder.stop();
        return elapsedMs;
    }

    @Override
    public void release() {
        // released is only checked between steps by runPipelines and is set under lock.
        synchronized (lock) {
            // Each null check covers a release that comes before or during setup in run, when
            // these objects may not exist yet.
            released = true;
            if (passThroughTranscoder != null) passThroughTranscoder.release();
            if (extractor != null) extractor.release();
            extractor = null;
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {
                UnifyCodeLog.logError("AudioTrackTranscoderRelease", CommonUtil.stackTraceToString(e));
            }
        }
    }

    @Override
    public void run() {
        extractor = new MediaExtractor();
        String audioFilePath = model.getVideoSegments().get(0).getPath();
        // Missing files are reported to finish as error -20001, and the worker exits without
        // entering the step loop.
        boolean fileIsExist = MediaUtils.isFileExist(audioFilePath, TemplateRenderUtils.appContext, TemplateRenderUtils.privacyToken);
        if (!fileIsExist) {
            synchronized (lock) {
                error = new TemplateProcessException(-20001,
                        "audio file is not exist, path = " + audioFilePath);
                lock.notifyAll();
            }
            return;
        }
        try {
            elapsedMs = SystemClock.uptimeMillis();
            // Content URIs are resolved through the app context; plain paths are opened as a
            // stream that is kept in a field so release can close it.
            if (URLUtil.isContentUrl(audioFilePath)) {
                extractor.setDataSource(TemplateRenderUtils.appContext, Uri.parse(audioFilePath), null);
            } else {
                inputStream = new FileInputStream(audioFilePath);
                FileDescriptor fileDescriptor = inputStream.getFD();
                extractor.setDataSource(fileDescriptor);
            }
            // Only the audio track index from the result is used here.
            final MediaExtractorUtils.TrackResult extractAudioResult = MediaExtractorUtils.getFirstVideoAndAudioTrack(extractor);
            passThroughTranscoder = new AudioPassThroughTrackTranscoder(extractor, extractAudioResult.audioTrackIndex, muxer, QueuedMuxer.SampleType.AUDIO);
            extractor.selectTrack(extractAudioResult.audioTrackIndex);
            final AudioTrackSegment segment = model.getAudioSegments().get(0);
            AudioMaterial audioMaterial = segment.getMaterial();
            // As a worked example, getChannelCount() 500 and getSampleRate() 3000 give startTimeUs
            // 500000 and durationUs 3500000, which is the end pts rather than a length.
            long startTimeUs = (audioMaterial.getChannelCount() * 1000);
            durationUs = startTimeUs + audioMaterial.getSampleRate() * 1000;
            passThroughTranscoder.seekTo(startTimeUs);
        } catch (Exception e) {
            UnifyCodeLog.logError("AudioTrackTranscoderInit",
                    "path is " + audioFilePath + "AudioTrackTranscoder init is failed , error is " + CommonUtil.stackTraceToString(e));
            synchronized (lock) {
                error = new TemplateProcessException(-20032, e);
                lock.notifyAll();
            }
            // After a setup failure, -100 marks the failure and the worker returns without
            // stepping.
            elapsedMs = -100;
            return;
        }

        try {
            // released is read here without the lock; runPipelines rechecks it under the lock
            // before stepping.
            while (!released && !isDone()) {
                synchronized (lock) {
                    runPipelines();
                }
            }
            elapsedMs = SystemClock.uptimeMillis() - elapsedMs;
        } catch (Exception e) {
            UnifyCodeLog.logError("AudioTrackTranscoderRun",
                    " runPipelines is failed , error is " + CommonUtil.stackTraceToString(e));
            synchronized (lock) {
                error = new TemplateProcessException(-20046, e);
                lock.notifyAll();
            }
            elapsedMs = -100;
        }

        // Wakes finish after a successful run; on failure it simply repeats the notification.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public boolean isDone() {
        // The null check lets finish call isDone before setup has created the pass-through, or
        // after setup failed.
        return passThroughTranscoder != null && passThroughTranscoder.isFinished();
    }

    @Override
    public long getPts() {
        // This requires setup to have created the pass-through; otherwise it throws a
        // NullPointerException.
        return passThroughTranscoder.getWrittenPresentationTimeUs();
    }
}
