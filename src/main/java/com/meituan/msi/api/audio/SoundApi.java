/*
 * Plays sound effects for the container. Custom effects are loaded from a local file into a shared
 * SoundPool and played once loaded; system effects use a ToneGenerator tone chosen by soundId.
 * Both players are created lazily on first use and released in onDestroy, after which the next
 * call builds them again. Each custom load is matched to its caller through pendingLoads, keyed by
 * the sample ID that SoundPool.load returns, so the load-complete callback answers the right
 * context. releaseCustomSoundEffect unloads a sample by that same ID.
 */
package com.meituan.msi.api.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.text.TextUtils;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.Error;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.MSIError;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.lifecycle.IContainerLifeCycle;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class SoundApi implements IMsiApi, IContainerLifeCycle {
    private SoundPool soundPool;
    private ToneGenerator toneGenerator;
    /**
     * Accessed only under its own monitor, because both the load-complete callback and the API
     * method touch it; an entry is removed when its load completes.
     */
    private final Map<Integer, MsiContext> pendingLoads = new HashMap<>();

    private static final int ERROR_TYPE_PARAM = 1;
    private static final int ERROR_TYPE_FILE = 2;
    private static final int STREAM_TYPE_CUSTOM = 1;
    private static final int LOAD_PRIORITY = 2;
    private static final int ERROR_LOAD_FAILED_CODE = 20003;
    private static final int SOUND_ID_DEFAULT = 1;
    private static final int LOOP_COUNT = 1;
    private static final int ERROR_CODE_NONE = 0;
    private static final int PRIORITY_DEFAULT = 0;
    private static final int PLAY_RATE_DEFAULT = 1;

    @Override
    public void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            // Nulling the field lets the next play call build a new pool instead of using a
            // released one.
            soundPool = null;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    @MsiApiMethod(name = "playCustomSoundEffect", request = SoundEffectParam.class, response = SoundEffectResponse.class)
    public void playCustomSoundEffect(SoundEffectParam request, final MsiContext context) {
        final SoundEffectResponse response = new SoundEffectResponse();

        // Validation order is non-empty path, then resolvable local path, then existing file. Each
        // failure is a 400 error and returns before the pool is touched.
        if (request == null || request.filePath == null || request.filePath.isEmpty()) {
            context.onError(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    "filePath is empty",
                    new Error(ERROR_TYPE_FILE, ERROR_TYPE_PARAM));
            return;
        }
        // Translates the caller's path into a local file path through the context's file provider;
        // an empty result means it could not be resolved.
        String filePath = context.getFileProvider().getLocalPath(request.filePath);
        if (TextUtils.isEmpty(filePath)) {
            context.onError(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    "filePath is error",
                    new Error(ERROR_TYPE_FILE, ERROR_TYPE_PARAM));
            return;
        }
        if (!new File(filePath).exists()) {
            context.onError(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    "filePath is not exists",
                    new Error(ERROR_TYPE_FILE, ERROR_TYPE_FILE));
            return;
        }

        // The pool allows one stream at a time, so starting a new effect can stop one that is
        // still playing.
        if (soundPool == null) {
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(STREAM_TYPE_CUSTOM)
                    .build();
        }
        // The listener is replaced on every call. Each version only looks up pendingLoads, so any
        // of them can answer any pending load.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                MsiContext loadContext;
                synchronized (pendingLoads) {
                    loadContext = pendingLoads.remove(sampleId);
                }
                // No entry means this load was not registered in the map or was already answered.
                if (loadContext == null) {
                    return;
                }
                SoundEffectResponse loadResponse = new SoundEffectResponse();
                // Status 0 is success. The sample plays at full left and right volume, priority 0,
                // loop 0 (plays once) and rate 1. The returned soundId is the value
                // releaseCustomSoundEffect expects.
                if (status == ERROR_CODE_NONE) {
                    soundPool.play(sampleId, 1f, 1f, PRIORITY_DEFAULT, PRIORITY_DEFAULT, PLAY_RATE_DEFAULT);
                    loadResponse.soundId = sampleId;
                    loadContext.onSuccess(loadResponse);
                } else {
                    loadContext.onError(
                            "Failed to load sound with error code: " + status,
                            new MSIError(STREAM_TYPE_CUSTOM, ERROR_LOAD_FAILED_CODE));
                }
            }
        });
        synchronized (pendingLoads) {
            // load returns the sample ID immediately while decoding continues; that ID is the key
            // the callback removes.
            pendingLoads.put(soundPool.load(filePath, 1), context);
        }
    }

    @MsiApiMethod(name = "playSystemSoundEffect", request = SystemSoundEffectParam.class)
    public void playSystemSoundEffect(SystemSoundEffectParam request, MsiContext context) {
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
            } catch (Exception e) {
                // Leaving the field null means the next call tries to construct the generator
                // again.
                toneGenerator = null;
                context.onError(
                        HttpURLConnection.HTTP_INTERNAL_ERROR,
                        "system error: " + e.getMessage(),
                        new Error(STREAM_TYPE_CUSTOM, SOUND_ID_DEFAULT));
                return;
            }
        }
        // startTone returns false for a tone it cannot play, which is reported as an invalid
        // soundId.
        if (toneGenerator.startTone(request.soundId)) {
            context.onSuccess(null);
        } else {
            context.onError(
                    HttpURLConnection.HTTP_INTERNAL_ERROR,
                    "soundId is invalid",
                    new Error(STREAM_TYPE_CUSTOM, 2));
        }
    }

    @MsiApiMethod(name = "releaseCustomSoundEffect", request = ReleaseSoundEffectParam.class)
    public void releaseCustomSoundEffect(ReleaseSoundEffectParam request, MsiContext context) {
        // Succeeds even when no pool exists, so releasing before any load or after onDestroy is
        // not an error.
        if (soundPool != null) {
            soundPool.unload(request.soundId);
        }
        context.onSuccess(null);
    }

    @Override
    public void onCreate() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}
}
