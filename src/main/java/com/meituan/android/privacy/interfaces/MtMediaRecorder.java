/*
 * Declares a recorder with android.media.MediaRecorder's method names, signatures and exceptions,
 * except that setCamera takes an MtCamera. The platform recorder with these names expects sources
 * first, then output format, then encoders, sizes and output file, then prepare and start, with
 * optional pause and resume, then stop, and finally reset or release; calls out of that order
 * throw IllegalStateException.
 */
package com.meituan.android.privacy.interfaces;

import android.media.AudioRouting;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Surface;
import androidx.annotation.RequiresApi;
import java.io.IOException;

/**
 * A media recorder as the privacy SDK hands it out: recording needs the microphone permission.
 */
public interface MtMediaRecorder {
    void setOutputFile(String path) throws IllegalStateException;

    /**
     * RequiresApi gives the lowest API level a caller must check for: 28 here and for
     * removeOnRoutingChangedListener, 24 for pause and resume, 26 for
     * setVideoEncodingProfileLevel, and 21 for getSurface.
     */
    @RequiresApi(api = 28)
    void addOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener onRoutingChangedListener, Handler handler);

    @RequiresApi(api = 24)
    void resume() throws IllegalStateException;

    void setOrientationHint(int degrees);

    void setOnErrorListener(MediaRecorder.OnErrorListener onErrorListener);

    void setVideoFrameRate(int rate) throws IllegalStateException;

    void setVideoEncodingBitRate(int bitRate);

    void setMaxFileSize(long max_filesize_bytes) throws IllegalArgumentException;

    @RequiresApi(api = 21)
    Surface getSurface();

    void setVideoEncoder(int video_encoder) throws IllegalStateException;

    void setAudioSource(int audio_source) throws IllegalStateException;

    void setVideoSize(int width, int height) throws IllegalStateException;

    void setAudioEncodingBitRate(int bitRate);

    void setProfile(CamcorderProfile profile);

    void setAudioEncoder(int audioEncoder) throws IllegalStateException;

    void setLocation(float latitude, float longitude);

    /**
     * Takes MtCamera rather than the platform Camera type that MediaRecorder.setCamera takes.
     */
    void setCamera(MtCamera camera);

    void setMaxDuration(int max_duration_ms) throws IllegalArgumentException;

    @RequiresApi(api = 24)
    void pause() throws IllegalStateException;

    void prepare() throws IllegalStateException, IOException;

    void setOnInfoListener(MediaRecorder.OnInfoListener onInfoListener);

    void setPreviewDisplay(Surface surface);

    void release();

    void reset();

    void setAudioSamplingRate(int samplingRate);

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void setCaptureRate(double fps);

    void setVideoSource(int video_source) throws IllegalStateException;

    @RequiresApi(api = 28)
    void removeOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener onRoutingChangedListener);

    @RequiresApi(api = 26)
    void setVideoEncodingProfileLevel(int profile, int level);

    /**
     * On the platform recorder this is the peak amplitude since the previous call, and calling it
     * before setAudioSource throws IllegalStateException.
     */
    int getMaxAmplitude() throws IllegalStateException;

    void setAudioChannels(int formatChannelCount);

    void setOutputFormat(int output_format) throws IllegalStateException;
}
