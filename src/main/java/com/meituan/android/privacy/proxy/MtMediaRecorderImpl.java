/*
 * Wraps an Android MediaRecorder behind the MtMediaRecorder interface and decides once, at
 * construction, whether a real recorder exists. Each method forwards to that recorder only while
 * the field is non-null. When it is null, void calls do nothing, getSurface returns null and
 * getMaxAmplitude returns 0. Lifecycle calls pass through a per-instance MtSystemCallManager
 * tagged with the business tag, while configuration calls do not. Callers must still follow
 * MediaRecorder's own call order (sources, format, encoders, output, prepare, start), because the
 * wrapper adds no state checks of its own.
 */
package com.meituan.android.privacy.proxy;

import android.media.AudioRouting;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.MtMediaRecorder;

import java.io.IOException;

public class MtMediaRecorderImpl implements MtMediaRecorder {

    /**
     * Null in two cases: the microphone check failed in the constructor, or release() has run.
     * Every method tests this field first, so null turns the whole object into a no-op.
     */
    private MediaRecorder recorder = null;
    /**
     * Passed both to the constructor's permission check and to every executeSystemCall, so all
     * checks for this instance carry the same caller tag.
     */
    private String bizTag;
    /**
     * Owned by this instance and created before the permission check, so it exists even when the
     * recorder does not.
     */
    private MtSystemCallManager systemCallManager;

    public MtMediaRecorderImpl(String bizTag) {
        this.bizTag = bizTag;
        this.systemCallManager = new MtSystemCallManager();
        // The recorder only exists when the microphone permission check passes; otherwise every call is a no-op.
        if (PermissionHelperWithLog.checkPermission("Microphone", bizTag, PermissionHelperWithLog.DEFAULT_CHECK_MODE)) {
            recorder = new MediaRecorder();
        }
    }

    @Override
    public void setCamera(MtCamera camera) {
        if (recorder != null) {
            // camera is dereferenced without a check, so a null camera throws NullPointerException
            // only when the recorder exists. When the recorder is null the argument is ignored.
            recorder.setCamera(camera.getCameraDevice());
        }
    }

    @Override
    public void setAudioSource(final int audio_source) throws IllegalStateException {
        if (recorder != null) {
            // Out-of-order calls let MediaRecorder's IllegalStateException reach the caller
            // unchanged, since the setters add no handling.
            recorder.setAudioSource(audio_source);
        }
    }

    @Override
    public void setVideoSource(final int video_source) throws IllegalStateException {
        if (recorder != null) {
            recorder.setVideoSource(video_source);
        }
    }

    @Override
    public void setOutputFormat(final int output_format) throws IllegalStateException {
        if (recorder != null) {
            recorder.setOutputFormat(output_format);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void addOnRoutingChangedListener(
            final AudioRouting.OnRoutingChangedListener listener,
            final Handler handler) {
        if (recorder != null) {
            // The API-level annotation is only a lint hint; nothing here checks the running
            // version, so callers on older releases must guard the call themselves.
            recorder.addOnRoutingChangedListener(listener, handler);
        }
    }

    @Override
    public void setAudioEncoder(final int audio_encoder) throws IllegalStateException {
        if (recorder != null) {
            recorder.setAudioEncoder(audio_encoder);
        }
    }

    @Override
    public void setVideoEncoder(final int video_encoder) throws IllegalStateException {
        if (recorder != null) {
            recorder.setVideoEncoder(video_encoder);
        }
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        if (recorder != null) {
            // prepare, start, stop, pause and resume go through executeSystemCall under the
            // "Microphone" permission with an "md." tag. The setters call the recorder directly.
            final IOException[] prepareError = new IOException[1];
            // A one-element array is used because the anonymous SystemCall can only capture
            // effectively final locals, and its call() declares no checked exceptions, so the
            // IOException has to be carried out through the array.
            systemCallManager.executeSystemCall("md.prepare", bizTag,
                    new String[]{"Microphone"},
                    new MtSystemCallManager.SystemCall<Void>() {
                        @Override public Void call() {
                            // An IOException from prepare is kept here and rethrown to the
                            // caller once the system call returns.
                            try {
                                recorder.prepare();
                            } catch (IOException e) {
                                prepareError[0] = e;
                            }
                            return null;
                        }
                    }, false);
            // prepare throws only when the callback stored an exception; if the callback did not
            // run, prepareError stays null and the method returns normally.
            if (prepareError[0] != null) {
                throw prepareError[0];
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void resume() throws IllegalStateException {
        if (recorder != null) {
            systemCallManager.executeSystemCall("md.resume", bizTag,
                    new String[]{"Microphone"},
                    new MtSystemCallManager.SystemCall<Void>() {
                        @Override public Void call() {
                            // No catch here, so an IllegalStateException from resume (for example
                            // when the recorder is not paused) is left to executeSystemCall to
                            // handle or pass on.
                            recorder.resume();
                            return null;
                        }
                    }, false);
        }
    }

    @Override
    public void setOrientationHint(final int degrees) {
        if (recorder != null) {
            // Degrees pass through unchanged; MediaRecorder accepts only 0, 90, 180 or 270 and
            // throws IllegalArgumentException for any other value.
            recorder.setOrientationHint(degrees);
        }
    }

    @Override
    public void setOnInfoListener(final MediaRecorder.OnInfoListener listener) {
        if (recorder != null) {
            recorder.setOnInfoListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(final MediaRecorder.OnErrorListener listener) {
        if (recorder != null) {
            recorder.setOnErrorListener(listener);
        }
    }

    @Override
    public void setAudioSamplingRate(final int samplingRate) {
        if (recorder != null) {
            recorder.setAudioSamplingRate(samplingRate);
        }
    }

    @Override
    public void setAudioChannels(final int numChannels) {
        if (recorder != null) {
            recorder.setAudioChannels(numChannels);
        }
    }

    @Override
    public void setAudioEncodingBitRate(final int bitRate) {
        if (recorder != null) {
            recorder.setAudioEncodingBitRate(bitRate);
        }
    }

    @Override
    public void setVideoEncodingBitRate(final int bitRate) {
        if (recorder != null) {
            recorder.setVideoEncodingBitRate(bitRate);
        }
    }

    @Override
    public void setVideoSize(final int width, final int height)
            throws IllegalStateException {
        if (recorder != null) {
            recorder.setVideoSize(width, height);
        }
    }

    @Override
    public void setVideoFrameRate(final int rate) throws IllegalStateException {
        if (recorder != null) {
            recorder.setVideoFrameRate(rate);
        }
    }

    @Override
    public void setCaptureRate(final double fps) {
        if (recorder != null) {
            // The rate is forwarded as given. It is used for time-lapse capture, where it differs
            // from the playback frame rate set by setVideoFrameRate.
            recorder.setCaptureRate(fps);
        }
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.O)
    public void setVideoEncodingProfileLevel(
            final int profile,
            final int level) {
        if (recorder != null) {
            recorder.setVideoEncodingProfileLevel(profile, level);
        }
    }

    @Override
    public void setOutputFile(final String path) throws IllegalStateException {
        if (recorder != null) {
            recorder.setOutputFile(path);
        }
    }

    @Override
    public void setMaxDuration(final int max_duration_ms)
            throws IllegalArgumentException {
        if (recorder != null) {
            // The limit is in milliseconds, for example 30000 for thirty seconds; MediaRecorder
            // treats zero or a negative value as no limit.
            recorder.setMaxDuration(max_duration_ms);
        }
    }

    @Override
    public void setMaxFileSize(final long max_filesize_bytes)
            throws IllegalArgumentException {
        if (recorder != null) {
            recorder.setMaxFileSize(max_filesize_bytes);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Surface getSurface() {
        // Callers recording from a surface must handle null here, which is returned both when the
        // permission check failed and after release.
        if (recorder != null) {
            return recorder.getSurface();
        }
        return null;
    }

    @Override
    public void start() throws IllegalStateException {
        if (recorder != null) {
            systemCallManager.executeSystemCall("md.start", bizTag,
                    new String[]{"Microphone"},
                    new MtSystemCallManager.SystemCall<Void>() {
                        @Override public Void call() {
                            // Like the other lifecycle calls, start is only attempted through the
                            // system-call manager, under the same "Microphone" permission as the
                            // constructor's check.
                            recorder.start();
                            return null;
                        }
                    }, false);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void pause() throws IllegalStateException {
        if (recorder != null) {
            systemCallManager.executeSystemCall("md.pause", bizTag,
                    new String[]{"Microphone"},
                    new MtSystemCallManager.SystemCall<Void>() {
                        @Override public Void call() {
                            recorder.pause();
                            return null;
                        }
                    }, false);
        }
    }

    @Override
    public void setLocation(final float latitude, final float longitude) {
        if (recorder != null) {
            recorder.setLocation(latitude, longitude);
        }
    }

    @Override
    public void setProfile(final CamcorderProfile profile) {
        if (recorder != null) {
            recorder.setProfile(profile);
        }
    }

    @Override
    public void setPreviewDisplay(final Surface sw) {
        if (recorder != null) {
            recorder.setPreviewDisplay(sw);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (recorder != null) {
            systemCallManager.executeSystemCall("md.stop", bizTag,
                    new String[]{"Microphone"},
                    new MtSystemCallManager.SystemCall<Void>() {
                        @Override public Void call() {
                            // MediaRecorder.stop throws a RuntimeException when stopped before any
                            // valid data was captured; this wrapper does not catch it.
                            recorder.stop();
                            return null;
                        }
                    }, false);
        }
    }

    @Override
    public int getMaxAmplitude() throws IllegalStateException {
        if (recorder != null) {
            // 0 is returned both when the recorder is absent and when it measured silence, so the
            // caller cannot tell the two apart from the value alone.
            return recorder.getMaxAmplitude();
        }
        return 0;
    }

    @Override
    public void reset() {
        if (recorder != null) {
            // reset keeps the same MediaRecorder for reconfiguration, unlike release, which
            // discards it.
            recorder.reset();
        }
    }

    @Override
    public void release() {
        if (recorder != null) {
            // Clearing the field after release makes every later call, including a second release,
            // a no-op. No path re-creates the recorder, so a released instance cannot record
            // again.
            recorder.release();
            recorder = null;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void removeOnRoutingChangedListener(
            final AudioRouting.OnRoutingChangedListener listener) {
        if (recorder != null) {
            // Mirrors addOnRoutingChangedListener, with the same API-level hint and no runtime
            // version check.
            recorder.removeOnRoutingChangedListener(listener);
        }
    }
}
