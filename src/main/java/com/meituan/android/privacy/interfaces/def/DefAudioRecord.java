/*
 * Wraps a single AudioRecord built in the constructor and passes each MtAudioRecord call to it.
 * Renamed methods map onto the matching platform calls: start goes to startRecording,
 * getMarkerPosition to getNotificationMarkerPosition, and each read variant to the
 * AudioRecord.read overload for its array or buffer type. Callers follow AudioRecord's lifecycle:
 * check getState, then start, read, stop and finally release.
 */
package com.meituan.android.privacy.interfaces.def;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaSyncEvent;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtAudioRecord;

import java.nio.ByteBuffer;

public class DefAudioRecord implements MtAudioRecord {
    private AudioRecord audioRecord;

    public DefAudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        // The constructor does not throw on unsupported parameters. Instead the AudioRecord is
        // left in STATE_UNINITIALIZED, so check getState before calling start or read.
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
    }

    @Override
    public int readBuffer(@NonNull ByteBuffer audioBuffer, int sizeInBytes) {
        // Returns the number of bytes read or a negative error code. The buffer must be a direct
        // ByteBuffer.
        return audioRecord.read(audioBuffer, sizeInBytes);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public AudioFormat getFormat() {
        return audioRecord.getFormat();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int readBytes(@NonNull byte audioData[], int offsetInBytes, int sizeInBytes, int readMode) {
        // readMode is AudioRecord.READ_BLOCKING or READ_NON_BLOCKING. In non-blocking mode the
        // call can return fewer bytes than sizeInBytes, including zero.
        return audioRecord.read(audioData, offsetInBytes, sizeInBytes, readMode);
    }

    @Override
    public void setRecordPositionUpdateListener(AudioRecord.OnRecordPositionUpdateListener listener) {
        audioRecord.setRecordPositionUpdateListener(listener);
    }

    @Override
    public int getRecordingState() {
        return audioRecord.getRecordingState();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int readShortsWithFlags(@NonNull short audioData[], int offsetInShorts, int sizeInShorts, int readMode) {
        return audioRecord.read(audioData, offsetInShorts, sizeInShorts, readMode);
    }

    @Override
    public int readShortArray(@NonNull short audioData[], int offsetInShorts, int sizeInShorts) {
        return audioRecord.read(audioData, offsetInShorts, sizeInShorts);
    }

    @Override
    public int getAudioSessionId() {
        return audioRecord.getAudioSessionId();
    }

    @Override
    public int getState() {
        return audioRecord.getState();
    }

    @Override
    public void start() throws IllegalStateException {
        // Throws IllegalStateException if the AudioRecord was not initialized.
        audioRecord.startRecording();
    }

    @Override
    public int getMarkerPosition() {
        // The marker position is measured in frames.
        return audioRecord.getNotificationMarkerPosition();
    }

    @Override
    public int getBufferSizeInFrames() {
        return audioRecord.getBufferSizeInFrames();
    }

    @Override
    public int getAudioSource() {
        return audioRecord.getAudioSource();
    }

    @Override
    public void startWithSyncEvent(MediaSyncEvent syncEvent) {
        // Recording begins when the given sync event occurs rather than immediately.
        audioRecord.startRecording(syncEvent);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int readByteBuffer(@NonNull ByteBuffer audioBuffer, int sizeInBytes, int readMode) {
        return audioRecord.read(audioBuffer, sizeInBytes, readMode);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int readFloats(@NonNull float audioData[], int offsetInFloats, int sizeInFloats, int readMode) {
        return audioRecord.read(audioData, offsetInFloats, sizeInFloats, readMode);
    }

    @Override
    public int getSampleRate() {
        return audioRecord.getSampleRate();
    }

    @Override
    public void setRecordPositionUpdateListenerOnHandler(AudioRecord.OnRecordPositionUpdateListener listener, Handler handler) {
        audioRecord.setRecordPositionUpdateListener(listener, handler);
    }

    @Override
    public int getAudioFormat() {
        return audioRecord.getAudioFormat();
    }

    @Override
    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Reads at most sizeInBytes bytes into audioData, starting at offsetInBytes, and blocks
        // until data is available.
        return audioRecord.read(audioData, offsetInBytes, sizeInBytes);
    }

    @Override
    public void release() {
        // Frees native resources; no other method of this wrapper can be used afterwards.
        audioRecord.release();
    }

    @Override
    public void stop() throws IllegalStateException {
        // stop also throws IllegalStateException when the recorder is uninitialized.
        audioRecord.stop();
    }
}
