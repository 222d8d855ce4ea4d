/*
 * Extends the recording preview view so drawn frames are also fed to a MediaRecorderUnit encoder.
 * startRecording builds and configures the recorder and sets a flag; the first frame drawn
 * afterwards, on the GL thread, sizes and prepares the recorder with the current EGL context and
 * texture, and each frame passes it a speed-scaled timestamp. stopRecord stops the recorder and
 * keeps it as pendingRecorder, which still receives frame timestamps until its stop or error
 * callback clears it; while hasPendingRecord is set, a new recording is refused. Settings kept in
 * fields are applied when a recorder is set up and forwarded to a live one.
 */
package com.dianping.video.view;

import android.content.Context;
import android.opengl.EGL14;
import android.util.AttributeSet;

import com.dianping.video.recorder.MediaRecorderUnit;
import com.dianping.video.util.GyroscopeSensorHelper;
import com.dianping.video.util.VideoCIUtils;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * records the rendered preview into a video file
 */
public class DPVideoCodecRecordView extends DPVideoRecordView {

    private static final String LOG_TAG = "DPVideoCodecRecordView";

    /**
     * Accessed under synchronized(this) in the frame and stop paths; null from stopRecord until
     * the next startRecording.
     */
    private MediaRecorderUnit recorder;

    /**
     * Zero means the surface width is used as the view width at prepare time.
     */
    private int encodeWidth;

    private int encodeHeight;

    /**
     * Cached result of getOrientation; setVideoOrientation can overwrite it until the rotation
     * degree next changes.
     */
    private int orientation;

    private boolean enableKeepTextureType;

    private String videoCacheDir;

    private String latestRecordPath;
    private String encodeVideoPath;

    private boolean recording;

    /**
     * Divisor for frame timestamps; a value of 2 halves every timestamp passed to the recorder.
     */
    private double speed = 1;

    /**
     * 10 * 1024 * 1024 = 10,485,760, passed to setBitRate when the recorder is set up.
     */
    private int recordBitRate = 10 * 1024 * 1024;
    private int recordFrameRate = 30;
    private MediaRecorderUnit.MediaType mediaType = MediaRecorderUnit.MediaType.Video;
    private boolean enableEncoderProfileHigh = true;

    private int sourceWidth;
    private int sourceHeight;

    private long recordedDuration = 0;
    /**
     * Set by stopRecord and cleared by the stopped or error callback; while true, startRecording
     * returns false.
     */
    private boolean hasPendingRecord;
    private MediaRecorderUnit pendingRecorder;

    /**
     * IDLE means the current recorder has not been prepared yet; the next recorded frame prepares
     * it and moves to RECORDING.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_RECORDING = 1;
    private static final int STATUS_PAUSED = 2;

    private int recordState;
    private GyroscopeSensorHelper gyroscopeHelper;

    private GyroscopeSensorHelper.MovementDetectCallback movementCallback;

    /**
     * Set by restartCamera from the camera id and forwarded to the recorder.
     */
    private boolean encodeFlipH = false;
    private boolean encodeFlipV = false;


    private OnRecordingStatusListener recordingStatusListener;

    public DPVideoCodecRecordView(Context context, String tokenId) {
        this(context, null, tokenId);
    }

    public DPVideoCodecRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, "default");
    }

    public DPVideoCodecRecordView(Context context, AttributeSet attrs, String tokenId) {
        super(context, attrs, tokenId);
    }


    /**
     * Reuses an existing recorder, but installs fresh listeners and settings on every call. These
     * listeners stay on the recorder after stopRecord moves it to pendingRecorder, so its stop or
     * error is what frees the pending slot and allows startRecording again.
     */
    private void setupRecorder() {
        synchronized (this) {
            if (null == recorder) {
                recorder = new MediaRecorderUnit(mediaType);
            }
        }
        recorder.setOnStoppedListener(new MediaRecorderUnit.OnStoppedListener() {
            @Override
            public void onStopped() {

                if (null != recordingStatusListener) {
                    recordingStatusListener.onStopped();
                }

                if (hasPendingRecord) {
                    hasPendingRecord = false;
                }

                if (null != pendingRecorder) {
                    pendingRecorder.setOnErrorListener(null);
                    pendingRecorder.setOnStoppedListener(null);
                    pendingRecorder = null;
                }
            }
        });

        recorder.setOnErrorListener(new MediaRecorderUnit.OnErrorListener() {
            @Override
            public void onError(int i, String s) {
                if (null != recordingStatusListener) {
                    recordingStatusListener.onError(i, s);
                }

                if (hasPendingRecord) {
                    hasPendingRecord = false;
                }

                if (null != pendingRecorder) {
                    pendingRecorder.setOnErrorListener(null);
                    pendingRecorder.setOnStoppedListener(null);
                    pendingRecorder = null;
                }
            }
        });

        recorder.setFrameRate(recordFrameRate);
        recorder.setBitRate(recordBitRate);
        recorder.handleFlipHorizontal(encodeFlipV, encodeFlipH);
        recorder.setMirrored(enableKeepTextureType);
        recorder.setUseHighProfileH264(enableEncoderProfileHigh);
    }

    private void recordFrame(int textureId, long surfaceTime) {
        if (recording) {
            if (recordState == STATUS_IDLE) {
                // Explicit sizes win over the preview's; for example with a 720x1280 source and
                // viewWidth 1080, viewHeight = 1080 * 720 / 1280 = 607.
                int videoWidth = sourceWidth > 0 ? sourceWidth : getVideoWidth();
                int videoHeight = sourceHeight > 0 ? sourceHeight : getVideoHeight();
                int viewWidth = encodeWidth > 0 ? encodeWidth : getSurfaceWidth();
                int viewHeight = viewWidth * videoWidth / videoHeight;
                int orientation = getOrientation();
                // With camera id 1 on the matched device model the orientation turns by 180, for
                // example 90 becomes 270.
                if (cameraId == 1) {
                    if (VideoCIUtils.isRliModel()) {
                        orientation = (orientation + 180) % 360;
                    }
                }
                synchronized (this) {
                    if (recorder != null) {
                        recorder.setTargetVideoPath(encodeVideoPath);
                        latestRecordPath = encodeVideoPath;
                        recorder.setOutputDirectory(videoCacheDir);
                        recorder.setVideoSize(videoWidth, videoHeight);
                        recorder.setViewSize(viewWidth, viewHeight);
                        // eglGetCurrentContext returns the context current on the calling thread,
                        // so this must run on the GL thread from onDrawFrame, where the preview
                        // texture is live.
                        recorder.handleSetTexture(
                                EGL14.eglGetCurrentContext(),
                                textureId
                        );
                        recorder.setTargetVideoOrientation(orientation);
                        final MediaRecorderUnit preparing = recorder;
                        recorder.prepare(new MediaRecorderUnit.OnPreparedListener() {
                            @Override
                            public void onPrepared() {
                                // Starts only if this recorder is still the current one, so one
                                // that stopRecord has already detached before preparation finished
                                // is not started.
                                if (preparing == recorder) {
                                    preparing.start();
                                }
                            }
                        }, tokenId);
                        recordState = STATUS_RECORDING;
                    }
                }
            } else if (recordState == STATUS_PAUSED) {
                recordState = STATUS_RECORDING;
            }

            // Runs for every frame while recording, including the frame that triggered
            // preparation.
            synchronized (this) {
                if (recorder != null) {
                    recorder.onRecordFrameAvailable(surfaceTime);
                }
            }
        } else {
            // After stopRecord, frames keep flowing to the stopping recorder until its callback
            // clears pendingRecorder.
            if (null != pendingRecorder) {
                pendingRecorder.onRecordFrameAvailable(surfaceTime);
            }
        }
    }

    // updates the stored orientation from the rotation degree; other degrees keep the previous value
    private int getOrientation() {

        // The usual mapping is (90 - degree) mod 360, so 0→90, 90→0, 180→270, 270→180; the matched
        // device model shifts each result by 180.
        if (rotationDegree == 0) {
            if (VideoCIUtils.isNexus5XModel()) {
                orientation = 270;
            } else {
                orientation = 90;
            }
        } else if (rotationDegree == 90) {
            if (VideoCIUtils.isNexus5XModel()) {
                orientation = 180;
            } else {
                orientation = 0;
            }
        } else if (rotationDegree == 180) {
            if (VideoCIUtils.isNexus5XModel()) {
                orientation = 90;
            } else {
                orientation = 270;
            }
        } else if (rotationDegree == 270) {
            if (VideoCIUtils.isNexus5XModel()) {
                orientation = 0;
            } else {
                orientation = 180;
            }
        }

        return orientation;
    }

    @Override
    public void restartCamera() {
        // Camera id 0 gets a vertical encoder flip, or a horizontal one on one matched model; any
        // other id gets none. The flips reach a live recorder before the camera restarts.
        if (cameraId != 0) {
            encodeFlipH = false;
            encodeFlipV = false;
        } else {
            if (VideoCIUtils.isNexus6PModel()) {
                encodeFlipV = false;
                encodeFlipH = true;
            } else {
                encodeFlipV = true;
                encodeFlipH = false;
            }
        }
        if (recorder != null) {
            recorder.handleFlipHorizontal(encodeFlipV, encodeFlipH);
        }
        super.restartCamera();
    }

    /**
     * stop recording
     */
    public void stopRecording() {
        stopRecord();
        releaseCamera();
    }

    public boolean hasRecordedVideo() {
        // File.length() is 0 for a missing file, so a path whose file was never written counts as
        // no video.
        return null != latestRecordPath && new File(latestRecordPath).length() > 0;
    }


    public void clearRecordListeners() {
        if (null != recorder) {
            recorder.setOnErrorListener(null);
            recorder.setOnStoppedListener(null);
        }
        if (null != pendingRecorder) {
            pendingRecorder.setOnErrorListener(null);
            pendingRecorder.setOnStoppedListener(null);
        }

    }

    public String getEncodeVideoPath() {
        return encodeVideoPath;
    }

    public GyroscopeSensorHelper getGyroscopeSensorHelper() {
        return gyroscopeHelper;
    }

    public String getLatestRecordVideoPath() {
        return latestRecordPath;
    }

    public int getPreviewVideoHeight() {
        return getVideoHeight();
    }

    public int getPreviewVideoWidth() {
        return getVideoWidth();
    }

    public void setEncodeSize(int width, int height) {
        this.encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
    }

    /**
     * Refused while the previous recorder is still finishing. recording is set last, after the
     * recorder exists, so recordFrame only starts preparing a configured recorder.
     */
    public boolean startRecording() {
        if (hasPendingRecord) {
            return false;
        }
        recordedDuration = 0;
        if (null != gyroscopeHelper && null != movementCallback) {
            gyroscopeHelper.addCallback("record", movementCallback);
        }
        setupRecorder();
        resetFpsCounter();
        cameraController.startRecord();
        recording = true;
        return true;
    }

    /**
     * stop recording
     *
     * @return always true
     */
    public boolean stopRecord() {
        logFps();
        recording = false;
        synchronized (this) {
            if (gyroscopeHelper != null) {
                gyroscopeHelper.removeCallback("record");
            }
            if (recordState == STATUS_RECORDING || recordState == STATUS_PAUSED) {
                if (null != recorder) {
                    recorder.stop();
                    recordedDuration = recorder.getSourceDuration();
                    latestRecordPath = recorder.getTargetVideoPath();
                    hasPendingRecord = true;
                    pendingRecorder = recorder;
                }
                cameraController.endRecord();
                recorder = null;
                recordState = STATUS_IDLE;
            }
        }
        return true;
    }

    /**
     * Live duration while a recorder exists; otherwise the value saved by stopRecord, which is 0
     * after startRecording.
     */
    public long getVideoDuration() {
        synchronized (this) {
            if (recorder != null) {
                return recorder.getSourceDuration();
            }
        }
        return recordedDuration;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // SurfaceTexture timestamps are in nanoseconds; at speed 2, 2,000,000,000 ns becomes
        // 1,000,000,000 ns.
        long time = (long) (surfaceTexture.getTimestamp() / speed);
        recordFrame(textureId, time);
    }

    @Override
    public void onPause() {
        // Stops recording first, so the recorder is stopped before the GL surface goes away.
        stopRecord();
        super.onPause();
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }


    public void setSpeed(double speed) {
        this.speed = speed;
    }


    public void setEnableEncoderProfileHigh(boolean high) {
        this.enableEncoderProfileHigh = high;
        if (null != recorder) {
            recorder.setUseHighProfileH264(high);
        }
    }

    public void setEnableKeepTextureType(boolean keep) {
        this.enableKeepTextureType = keep;
        if (null != recorder) {
            recorder.setMirrored(keep);
        }
    }

    public void setMediaType(MediaRecorderUnit.MediaType type) {
        this.mediaType = type;
        if (null != recorder) {
            recorder.setHasAudio(type);
        }
    }

    public void setRecordBitRate(int bitRate) {
        this.recordBitRate = bitRate;
        if (null != recorder) {
            recorder.setBitRate(bitRate);
        }
    }

    public void setRecordFrameRate(int frameRate) {
        this.recordFrameRate = frameRate;
        if (null != recorder) {
            recorder.setFrameRate(frameRate);
        }
    }

    /**
     * The helper is created lazily and shared with focus handling; the callback is only registered
     * under "record" when startRecording runs, and a null callback unregisters it.
     */
    public void setRecordMovementDetectCallback(GyroscopeSensorHelper.MovementDetectCallback callback) {
        this.movementCallback = callback;
        if (null != callback) {
            if (gyroscopeHelper == null) {
                gyroscopeHelper = new GyroscopeSensorHelper(getContext(), tokenId);
            }
        } else {
            if (gyroscopeHelper != null) {
                gyroscopeHelper.removeCallback("record");
            }
        }
    }

    /**
     * Gives the camera controller the shared helper; turning it off removes only the "focus"
     * callback.
     */
    public void setResetAutoFocusWithMovementDetection(boolean reset) {
        if (reset) {
            if (gyroscopeHelper == null) {
                gyroscopeHelper = new GyroscopeSensorHelper(getContext(), tokenId);
            }
            cameraController.setGyroscopeHelper(gyroscopeHelper);
        } else {
            if (gyroscopeHelper != null) {
                gyroscopeHelper.removeCallback("focus");
            }
            cameraController.setGyroscopeHelper(null);
        }
    }

    public void setRecordingStatusListener(OnRecordingStatusListener listener) {
        this.recordingStatusListener = listener;
    }

    @Override
    public void setRotationDegree(int deg) {
        // Recomputes the cached orientation so it matches the new degree.
        super.setRotationDegree(deg);
        orientation = getOrientation();
    }

    public void setVideoCacheDir(String dir) {
        this.videoCacheDir = dir;
    }

    public void setVideoOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void releaseCamera() {
        super.releaseCamera();
        if (gyroscopeHelper != null) {
            gyroscopeHelper.removeCallback(null);
        }
    }

    @Override
    public void openCamera(int cameraIndex, String debugInfo) {
        super.openCamera(cameraIndex, debugInfo);
        // Re-attaches the shared helper, which may be null, after the camera opens.
        cameraController.setGyroscopeHelper(gyroscopeHelper);
    }

    public void setEncodeVideoPath(String path) {
        this.encodeVideoPath = path;
    }

    public interface OnRecordingStatusListener {
        void onStopped();

        void onError(int what, String msg);
    }
}
