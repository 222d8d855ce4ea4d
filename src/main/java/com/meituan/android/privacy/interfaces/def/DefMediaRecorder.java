/*
 * Wraps one android.media.MediaRecorder, created at construction, behind the MtMediaRecorder
 * interface. Each call is forwarded unchanged, with no checks or state of its own. The platform
 * recorder's state machine therefore applies as is: set the sources before the output format, and
 * the encoders and output file before prepare. prepare comes before start, and release ends the
 * object's use. IllegalStateException and IOException raised by the platform pass straight through
 * to the caller.
 */
package com.meituan.android.privacy.interfaces.def;

import android.media.AudioRouting;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.MtMediaRecorder;

import java.io.IOException;

public class DefMediaRecorder implements MtMediaRecorder {
    /**
     * Final and created in the constructor, so each wrapper maps to exactly one platform recorder
     * for its whole life. After release it cannot be used again.
     */
    private final MediaRecorder mediaRecorder;

    public DefMediaRecorder() {
        mediaRecorder = new MediaRecorder();
    }

    @Override
    public void setOutputFile(String path) throws IllegalStateException {
        // Must follow setOutputFormat and precede prepare, or the platform throws
        // IllegalStateException.
        mediaRecorder.setOutputFile(path);
    }


    @Override
    @RequiresApi(api = 28)
    public void addOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener onRoutingChangedListener, Handler handler) {
        mediaRecorder.addOnRoutingChangedListener(onRoutingChangedListener, handler);
    }

    @Override
    @RequiresApi(api = 24)
    public void resume() throws IllegalStateException {
        mediaRecorder.resume();
    }

    @Override
    public void setOrientationHint(int degrees) {
        mediaRecorder.setOrientationHint(degrees);
    }

    @Override
    public void setOnErrorListener(MediaRecorder.OnErrorListener onErrorListener) {
        mediaRecorder.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setVideoFrameRate(int rate) throws IllegalStateException {
        mediaRecorder.setVideoFrameRate(rate);
    }


    @Override
    public void setVideoEncodingBitRate(int bitRate) {
        mediaRecorder.setVideoEncodingBitRate(bitRate);
    }

    @Override
    public void setMaxFileSize(long max_filesize_bytes) throws IllegalArgumentException {
        mediaRecorder.setMaxFileSize(max_filesize_bytes);
    }

    @Override
    @RequiresApi(api = 21)
    public Surface getSurface() {
        // Valid only when the video source is the surface source, after prepare and before stop.
        return mediaRecorder.getSurface();
    }

    @Override
    public void setVideoEncoder(int video_encoder) throws IllegalStateException {
        mediaRecorder.setVideoEncoder(video_encoder);
    }

    @Override
    public void setAudioSource(int audio_source) throws IllegalStateException {
        mediaRecorder.setAudioSource(audio_source);
    }

    @Override
    public void setVideoSize(int width, int height) throws IllegalStateException {
        mediaRecorder.setVideoSize(width, height);
    }

    @Override
    public void setAudioEncodingBitRate(int bitRate) {
        mediaRecorder.setAudioEncodingBitRate(bitRate);
    }

    /**
     * Applies a CamcorderProfile's format, encoders, sizes and bit rates in one call. It belongs
     * after the sources are set.
     */
    @Override
    public void setProfile(CamcorderProfile profile) {
        mediaRecorder.setProfile(profile);
    }

    @Override
    public void setAudioEncoder(int audioEncoder) throws IllegalStateException {
        mediaRecorder.setAudioEncoder(audioEncoder);
    }

    @Override
    public void setLocation(float latitude, float longitude) {
        mediaRecorder.setLocation(latitude, longitude);
    }

    @Override
    public void setCamera(MtCamera camera) {

        // Unwraps the MtCamera through getCameraDevice and hands the result to the platform
        // setCamera.
        mediaRecorder.setCamera(camera.getCameraDevice());
    }

    @Override
    public void setMaxDuration(int max_duration_ms) throws IllegalArgumentException {
        mediaRecorder.setMaxDuration(max_duration_ms);
    }

    @Override
    @RequiresApi(api = 24)
    public void pause() throws IllegalStateException {
        mediaRecorder.pause();
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        // Validates the whole configuration and opens the output. A bad output path surfaces here
        // as IOException.
        mediaRecorder.prepare();
    }

    @Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener onInfoListener) {
        mediaRecorder.setOnInfoListener(onInfoListener);
    }

    @Override
    public void setPreviewDisplay(Surface surface) {
        mediaRecorder.setPreviewDisplay(surface);
    }

    @Override
    public void release() {
        // Frees the native recorder. After this no other method may be called on this wrapper.
        mediaRecorder.release();
    }

    @Override
    public void reset() {
        // Returns the recorder to its idle state so it can be configured again, unlike release.
        mediaRecorder.reset();
    }

    @Override
    public void setAudioSamplingRate(int samplingRate) {
        mediaRecorder.setAudioSamplingRate(samplingRate);
    }

    @Override
    public void start() throws IllegalStateException {
        mediaRecorder.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        // Throws if called before start. A stop right after start can also fail when no valid data
        // was recorded.
        mediaRecorder.stop();
    }

    @Override
    public void setCaptureRate(double fps) {
        // Sets a capture rate separate from the playback frame rate, which is how time-lapse
        // recording is produced.
        mediaRecorder.setCaptureRate(fps);
    }

    @Override
    public void setVideoSource(int video_source) throws IllegalStateException {
        mediaRecorder.setVideoSource(video_source);
    }

    @Override
    @RequiresApi(api = 28)
    public void removeOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener onRoutingChangedListener) {
        mediaRecorder.removeOnRoutingChangedListener(onRoutingChangedListener);
    }

    @Override
    @RequiresApi(api = 26)
    public void setVideoEncodingProfileLevel(int profile, int level) {
        mediaRecorder.setVideoEncodingProfileLevel(profile, level);
    }

    @Override
    public int getMaxAmplitude() throws IllegalStateException {
        // Reports the maximum absolute amplitude sampled since the previous call. The first call
        // returns 0.
        return mediaRecorder.getMaxAmplitude();
    }

    @Override
    public void setAudioChannels(int formatChannelCount) {
        mediaRecorder.setAudioChannels(formatChannelCount);
    }

    @Override
    public void setOutputFormat(int output_format) throws IllegalStateException {
        mediaRecorder.setOutputFormat(output_format);
    }
}
