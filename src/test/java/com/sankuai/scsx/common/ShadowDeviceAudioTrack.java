package com.sankuai.scsx.common;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's audio output: what the app writes to an audio track is counted by track, and the start
 * prints it once the track has had no write for a second ({@code -- audio: RATE Hz, N bytes}), so a run
 * shows what was heard.
 */
@Implements(AudioTrack.class)
public class ShadowDeviceAudioTrack extends ShadowAudioTrack {

    /** Bytes written to each track and not printed yet. */
    private static final Map<AudioTrack, Integer> WRITTEN = new LinkedHashMap<>();
    private static volatile long lastWrite;

    @RealObject
    private AudioTrack track;

    @Override
    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        int written = super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
        synchronized (WRITTEN) {
            WRITTEN.merge(track, Math.max(written, 0), Integer::sum);
        }
        lastWrite = System.currentTimeMillis();
        return written;
    }

    /** Settles while a track is being written (at most 10 s), then prints what each track played since. */
    static void played(Runnable settle) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastWrite < 1000 && System.currentTimeMillis() - start < 10000) {
            settle.run();
        }
        synchronized (WRITTEN) {
            for (Map.Entry<AudioTrack, Integer> played : WRITTEN.entrySet()) {
                System.out.println("-- audio: " + played.getKey().getSampleRate() + " Hz, " + played.getValue() + " bytes");
            }
            WRITTEN.clear();
        }
    }
}
