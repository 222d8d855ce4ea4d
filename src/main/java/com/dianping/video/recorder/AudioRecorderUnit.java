/*
 * Captures microphone PCM on a background thread and pushes timestamped buffers into the shared
 * AudioPcmDataQueue, reporting progress and errors through an optional listener on that thread.
 * startRecording stores the privacy token and either starts a capture thread at once or, while an
 * earlier thread is still finishing, sets restartPending so its loop exits and queues the start in
 * pendingTasks, which that thread runs at the end of its run. stopRecording only clears the
 * recording flag; the capture thread notices it, releases the recorder itself and reports
 * onRecordStopped. The recording, restartPending and captureThreadRunning flags are the state
 * shared between caller and capture thread.
 */
package com.dianping.video.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.AudioPcmDataQueue;
import com.dianping.video.model.Buffer;
import com.dianping.video.util.CommonUtil;
import com.meituan.android.privacy.interfaces.MtAudioRecord;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioRecorderUnit {
    private final static String TAG = "AudioRecorderUnit";
    private static final int AUDIO_FORMAT_PCM_16BIT = 2;
    private AudioPcmDataQueue pcmDataQueue;
    private OnAudioRecorderStatusListener statusListener;

    /**
     * No code here changes it, so every recorder is created at 44100 Hz.
     */
    private int sampleRate = 44100;
    // 1单声道，2立体声
    private int channelMode = 1;
    /**
     * Derived from channelMode on each initAudioRecord call.
     */
    private int channelConfig;
    private MtAudioRecord audioRecord;

    private Thread captureThread;
    /**
     * Set true when a run begins and cleared only at its end, and only when no start is queued;
     * startRecording reads it to choose between starting directly and queuing.
     */
    private volatile boolean captureThreadRunning;
    /**
     * Makes the running loop exit so a queued start can replace the thread; the start task clears
     * it before launching the new thread.
     */
    private volatile boolean restartPending;

    private String privacyToken;

    private volatile boolean recording;

    /**
     * The lock on this queue makes the decision between queuing a start and starting directly
     * atomic with the capture thread's final step.
     */
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            captureThreadRunning = true;
            CodeLogProxy.getInstance().logInfo(AudioRecorderUnit.class, TAG, "start to record audio");
            try {
                // Can return without a recorder (empty token or failed creation); the loop then
                // reports the error on its first pass.
                initAudioRecord();

                if (statusListener != null) {
                    statusListener.onRecordStarted();
                }
                // 读取次数，如果连续读取的数据都为0，则报错，不浪费cpu资源
                int emptyTryCount = 0;

                while (recording && !restartPending) {
                    Buffer audioBuffer = Buffer.obtain();
                    audioBuffer.reset();
                    if (audioRecord != null) {
                        // read returns the byte count or a negative error code, which is stored in
                        // limit unchanged.
                        audioBuffer.limit = audioRecord.read(audioBuffer.bytes, audioBuffer.offset, audioBuffer.capacity);
                        // Microseconds from the monotonic clock, taken after read returns.
                        audioBuffer.timestampUs = System.nanoTime() / 1000;
                        // Counts consecutive non-positive reads: from the 6th on a warning is
                        // logged, and on the 11th the loop reports an error and stops; any
                        // successful read resets the count.
                        if (audioBuffer.limit <= 0) {
                            emptyTryCount++;
                            if (emptyTryCount > 5) {
                                CodeLogProxy.getInstance().debug(TAG, "warning!!!!!!!!!!!!!");
                            }
                            if (emptyTryCount > 10) {
                                CodeLogProxy.getInstance().reportIssue(AudioRecorderUnit.class, "mAudioRecord read data is always empty");
                                if (statusListener != null) {
                                    statusListener.onError("mAudioRecord read data is always empty");
                                }
                                break;
                            }
                        } else {
                            emptyTryCount = 0;
                        }
                        // Buffers with limit <= 0 are queued too, so consumers must check limit.
                        pcmDataQueue.offer(audioBuffer);
                        // Fires on every pass while the queue holds more than 30 buffers; nothing
                        // is dropped here.
                        if (pcmDataQueue.size() > 30 && statusListener != null) {
                            statusListener.onQueueOverflow();
                        }
                    } else {
                        // This buffer will not be queued, so it goes back to the pool.
                        Buffer.recycle(audioBuffer);
                        CodeLogProxy.getInstance().reportIssue(AudioRecorderUnit.class, "mAudioRecord is null");
                        if (statusListener != null) {
                            statusListener.onError("mAudioRecord is null");
                        }
                        break;
                    }
                }
                CodeLogProxy.getInstance().logInfo(AudioRecorderUnit.class, TAG, "stop to record audio");
            } catch (Exception e) {
                e.printStackTrace();
                String str = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().error(AudioRecorderUnit.class, str);
                if (statusListener != null) {
                    statusListener.onError(str);
                }
            } finally {
                // Runs whether the loop ended normally, broke on an error or threw.
                releaseAudioRecord();
            }
            // Sent after every run, error exits included, and after the recorder is released.
            if (statusListener != null) {
                statusListener.onRecordStopped();
            }
            // With no queued start, both flags are cleared so a later startRecording starts fresh;
            // otherwise they stay set and the queued task launches the next thread from here.
            synchronized (pendingTasks) {
                if (pendingTasks.isEmpty()) {
                    recording = false;
                    captureThreadRunning = false;
                }
                while (!pendingTasks.isEmpty()) {
                    Runnable runnable = pendingTasks.poll();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
    };

    public AudioRecorderUnit(AudioPcmDataQueue pcmDataQueue) {
        this.pcmDataQueue = pcmDataQueue;

    }

    private void initAudioRecord() {
        // 录制单声道时，采用AudioFormat.CHANNEL_IN_MONO常量传递给AudioRecord构造函数；
        //录制立体声时，采用AudioFormat.CHANNEL_IN_STEREO常量传递给AudioRecord构造函数。
        if (TextUtils.isEmpty(privacyToken)) {
            CodeLogProxy.getInstance().logWarn(AudioRecorderUnit.class, TAG, "mPrivacyToken is null");
            return;
        }
        CodeLogProxy.getInstance().logInfo(AudioRecorderUnit.class, TAG, "initAudioRecord");
        switch (channelMode) {
            case 1: {
                channelConfig = AudioFormat.CHANNEL_IN_MONO;
                break;
            }
            case 2: {
                channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                break;
            }
            default:
                throw new IllegalArgumentException();
        }
        // getMinBufferSize returns a negative error code for unsupported parameters, handled
        // below.
        int AudioBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AUDIO_FORMAT_PCM_16BIT);
        // A leftover recorder from an earlier run is reported and released before a new one is
        // made.
        if (audioRecord != null) {
            int state = audioRecord.getState();
            CodeLogProxy.getInstance().reportIssue(AudioRecorderUnit.class, "mAudioRecord state = " + state + " ; " + "warning waring !!!! , mAudioRecord is not null");
            releaseAudioRecord();
        }
        if (AudioBufSize <= 0) {
            CodeLogProxy.getInstance().reportIssue(AudioRecorderUnit.class, "minBufferSize = " + AudioBufSize);
            AudioBufSize = 1024;
        }
        // The buffer is four times the minimum; for example, a minimum of 4096 bytes gives 16384.
        audioRecord = Privacy.createAudioRecord(privacyToken,
                MediaRecorder.AudioSource.CAMCORDER,
                sampleRate,
                channelConfig,
                AUDIO_FORMAT_PCM_16BIT,
                4 * AudioBufSize);
        if (audioRecord == null) {
            CodeLogProxy.getInstance().error(AudioRecorderUnit.class, "createAudioRecord is failed ,mPrivacyToken = " + privacyToken);
            return;
        }
        // A bad state is only reported; start is still called, and any exception it throws lands
        // in the capture thread's catch.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            CodeLogProxy.getInstance().reportIssue(AudioRecorderUnit.class, "mAudioRecord state is error !!!");
        }
        audioRecord.start();
    }

    private void releaseAudioRecord() {
        // With an empty token the recorder is left untouched.
        if (audioRecord == null || TextUtils.isEmpty(privacyToken)) {
            CodeLogProxy.getInstance().logWarn(AudioRecorderUnit.class, TAG, "releaseAudioRecord is invalid , mPrivacyToken is " + privacyToken);
            return;
        }
        CodeLogProxy.getInstance().logInfo(AudioRecorderUnit.class, TAG, "releaseAudioRecord");

        // stop and release sit in separate try blocks so a failing stop still lets release run.
        try {
            audioRecord.stop();
        } catch (Exception e) {
            e.printStackTrace();
            String err = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().error(AudioRecorderUnit.class, "e = " + err);
        }
        try {
            audioRecord.release();
        } catch (Exception e) {
            e.printStackTrace();
            String err = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().error(AudioRecorderUnit.class, "e = " + err);
        }
        CodeLogProxy.getInstance().logInfo(AudioRecorderUnit.class, TAG, "releaseAudioRecord");
        // Cleared so initAudioRecord and the capture loop see that no recorder exists.
        audioRecord = null;
    }

    /**
     * An empty token is not stored and never starts capture. A call while
     * already recording is ignored.
     */
    public void startRecording(String privacyToken) {
        if (TextUtils.isEmpty(privacyToken)) {
            CodeLogProxy.getInstance().logWarn(AudioRecorderUnit.class, TAG, "start AudioRecord is invalid , mPrivacyToken is " + privacyToken);
            return;
        }
        // Stored even when already recording; the new token is only used by the next
        // initAudioRecord or release.
        this.privacyToken = privacyToken;
        if (recording) {
            CodeLogProxy.getInstance().logWarn(AudioRecorderUnit.class, TAG, "isStarted , focusEnd = " + restartPending);
            return;
        }
        recording = true;

        // Clears restartPending first so the new thread's loop does not exit at once.
        final Runnable startCaptureRunnable = new Runnable() {
            @Override
            public void run() {
                restartPending = false;
                captureThread = Jarvis.newThread(TAG, captureRunnable);
                captureThread.start();
                CodeLogProxy.getInstance().logInfo(AudioRecorderUnit.class, TAG, "audio capture thread is started");
            }
        };

        // No live thread: the new thread is started from the caller's thread.
        if (captureThread == null || !captureThreadRunning) {
            CodeLogProxy.getInstance().logInfo(AudioRecorderUnit.class, TAG, "audio capture thread is dead");
            startCaptureRunnable.run();
        } else {
            // Set before taking the lock so the old loop exits; the flag is checked again under
            // the lock because the old thread may have finished its last step since the unlocked
            // check.
            restartPending = true;
            synchronized (pendingTasks) {
                if (captureThreadRunning) {
                    pendingTasks.add(startCaptureRunnable);
                } else {
                    startCaptureRunnable.run();
                }
            }
            CodeLogProxy.getInstance().logInfo(AudioRecorderUnit.class, TAG, "audio capture thread is not dead");
        }
    }

    /**
     * Only clears the flag. The capture thread notices it, leaves its loop and releases the
     * recorder itself. Ignored while no token is set.
     */
    public void stopRecording() {
        if (TextUtils.isEmpty(privacyToken)) {
            CodeLogProxy.getInstance().logWarn(AudioRecorderUnit.class, TAG, "stop AudioRecord is invalid , mPrivacyToken is " + this.privacyToken);
            return;
        }
        if (!recording) {
            CodeLogProxy.getInstance().logWarn(AudioRecorderUnit.class, TAG, "isStopped , focusEnd = " + restartPending);
            return;
        }
        recording = false;
    }

    /**
     * Callbacks are invoked on the capture thread.
     */
    public void setStatusListener(OnAudioRecorderStatusListener l) {
        this.statusListener = l;
    }

    /*************************************监听类   START*************************************/
    public interface OnAudioRecorderStatusListener {
        /**
         * Called after recorder setup, even when setup produced no recorder.
         */
        void onRecordStarted();

        /**
         * Called on each loop pass while more than 30 buffers are queued.
         */
        void onQueueOverflow();

        void onRecordStopped();

        /**
         * The message is either a fixed text or the exception's stack trace.
         */
        void onError(String msg);
    }
}
