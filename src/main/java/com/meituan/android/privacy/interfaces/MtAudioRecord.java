/*
 * Mirrors the AudioRecord API as an interface under the Microphone permission label. It covers
 * state and format queries, position listeners, start, stop and release, and reads into byte,
 * short, float and ByteBuffer targets. Read variants that AudioRecord tells apart only by
 * parameter types get distinct names here, such as readShortArray or readBytes.
 */
package com.meituan.android.privacy.interfaces;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaSyncEvent;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * 录音接口
 */
@RequiresPermission("Microphone")
public interface MtAudioRecord {
    int getState();

    int getRecordingState();

    int getAudioSessionId();

    AudioFormat getFormat();

    int getSampleRate();

    int getMarkerPosition();

    int getAudioSource();

    int getAudioFormat();

    int getBufferSizeInFrames();

    void setRecordPositionUpdateListener(AudioRecord.OnRecordPositionUpdateListener listener);

    void setRecordPositionUpdateListenerOnHandler(AudioRecord.OnRecordPositionUpdateListener listener, Handler handler);

    /**
     * start and stop declare IllegalStateException, so calling them out of order may throw to the
     * caller.
     */
    void start() throws IllegalStateException;

    void startWithSyncEvent(MediaSyncEvent event);

    void stop() throws IllegalStateException;

    void release();

    int read(byte[] audioData, int offsetInBytes, int sizeInBytes);

    int readShortArray(@NonNull short[] audioData, int offsetInShorts, int sizeInShorts);

    int readBytes(@NonNull byte[] audioData, int offsetInBytes, int sizeInBytes, int readMode);

    int readShortsWithFlags(@NonNull short[] audioData, int offsetInShorts, int sizeInShorts, int readMode);

    int readBuffer(@NonNull ByteBuffer audioBuffer, int sizeInBytes);

    int readByteBuffer(@NonNull ByteBuffer audioBuffer, int sizeInBytes, int readMode);

    int readFloats(@NonNull float[] audioData, int offsetInFloats, int sizeInFloats, int readMode);


}
