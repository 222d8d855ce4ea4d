/*
 * Plays a short beep through a lazily built SoundPool and reports the outcome to the caller's
 * listener. playBeep builds the pool and loads the sound through loadSound when needed, then
 * queues the listener. It plays at once if a load already succeeded; otherwise it waits for the
 * load-complete callback, which plays the sound and drains the queue with onComplete or onError.
 * notifyListeners drains the same queue with onStop. The pool, sound id, loaded flag and listener
 * list are static and shared by all callers.
 */
package com.meituan.sankuai.navisdk.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.imageLoader.NaviResIdLoader;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * des: 播放tts滴滴音
 */
public class SoundPoolUtils {
    private static final String logTag = "SoundPoolUtils";
    private static SoundPool soundPool;
    @NonNull
    private static final List<BeepSoundPlayListener> listeners = new ArrayList<>();
    /**
     * 0 means not loaded: loadSound returns 0 on each failure path, and playBeep and the load
     * callback both test it or reset it to 0.
     */
    private static int beepSoundId = 0;
    /**
     * Only the load callback sets this flag, and nothing here sets it back to false.
     */
    private static boolean soundLoaded = false;
    public interface BeepSoundPlayListener {
        void onComplete();

        void onStop();

        void onError();
    }

    /**
     * Walks the list from the last index down, takes each listener out through ListUtils.removeAt
     * and calls onStop on it, so a later load callback will not find it in the queue.
     */
    public static void notifyListeners() {
        for (int i = ListUtils.listSize(listeners) - 1; i >= 0; --i) {
            BeepSoundPlayListener listener = ListUtils.removeAt(listeners, i);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    private static void initSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(1);

        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());

        soundPool = builder.build();
        // SoundPool.load starts loading in the background; playBeep learns that it has finished
        // through the OnLoadCompleteListener it installs.
        beepSoundId = loadSound(soundPool, "mtnv_tts_beep.mp3");
    }

    /**
     * In a preset environment the file is loaded as a raw resource id through NaviResIdLoader;
     * otherwise it is loaded by path from the plugin raw directory. Exceptions and a missing
     * plugin directory are logged, and the method falls through to return 0.
     */
    public static int loadSound(SoundPool pool, String fileName) {
        if(MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            try {
                int resId = NaviResIdLoader.getDrawableId("raw", fileName);
                return pool.load(AppProxy.getContext(), resId, 1);
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-" + logTag + " getRawFile() Assets with: fileName = [" + fileName + "]" + e.getMessage(), 3);
            }
        }else{
            try {
                if(PluginManager.getInstance().pluginRawDir != null) {
                    String path = PluginManager.getInstance().pluginRawDir.getPath() + File.separator + fileName;
                    return pool.load(path, 1);
                }else{
                    LoganProxy.w("Shadow-MtNavi-" + logTag + " getRawFile() plugin with: fileName = [" + fileName + "]" + " pluginRawDir == null", 3);
                }
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-" + logTag + " getRawFile() plugin with: fileName = [" + fileName + "]" + e.getMessage(), 3);
            }
        }
        return 0;
    }

    /**
     * 播放滴滴音，按需加载
     */
    public static void playBeep(@NonNull final BeepSoundPlayListener listener) {
        try {
            // Rebuilds the pool when there is none yet or when the last load failed and reset the
            // id to 0; the old pool is released first to free its resources.
            if (soundPool == null || beepSoundId == 0) {
                if (soundPool != null) {
                    soundPool.release();
                }
                initSoundPool();
            }
            // The listener is added before the id check so the catch block can find and remove it
            // when loading could not start.
            listeners.add(listener);
            if (beepSoundId == 0) {
                throw new IllegalStateException("beep sound not loaded");
            }
            // After a successful load, play returns at once and onComplete follows immediately,
            // without waiting for playback to end.
            if (soundLoaded) {
                soundPool.play(beepSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                listeners.remove(listener);
                listener.onComplete();
            } else {
                // Each call before loading finishes replaces the load listener, but the callback
                // drains every queued listener; for example, three early playBeep calls get one
                // play and three onComplete calls.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        // Status 0 is success in SoundPool's load-complete callback.
                        if (status == 0) {
                            soundLoaded = true;
                            pool.play(beepSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                            // onComplete only for listeners still registered, so ones already
                            // stopped by notifyListeners are not called again.
                            while (!listeners.isEmpty()) {
                                BeepSoundPlayListener waiting = listeners.remove(0);
                                if (waiting != null) {
                                    waiting.onComplete();
                                }
                            }
                        } else {
                            // Resetting the id makes the next playBeep release this pool and load
                            // the sound again.
                            beepSoundId = 0;
                            while (!listeners.isEmpty()) {
                                BeepSoundPlayListener waiting = listeners.remove(0);
                                if (waiting != null) {
                                    waiting.onError();
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // onError is called only if the listener was still queued, so a listener already
            // drained by a callback is not notified twice.
            if (listeners.remove(listener)) {
                listener.onError();
            }
        }

    }
}
