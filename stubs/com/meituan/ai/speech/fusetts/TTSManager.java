// Stand-in for the online speech synthesis SDK (no synthesis engine or server here): init reports failure, and every request fails.
package com.meituan.ai.speech.fusetts;

import android.content.Context;

import com.meituan.ai.speech.fusetts.callback.TTSCallback;
import com.meituan.ai.speech.fusetts.callback.TTSEvent;
import com.meituan.ai.speech.fusetts.config.ITTSEnvironment;
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig;

public final class TTSManager {

    public static final Companion Companion = new Companion();

    private static final TTSManager INSTANCE = new TTSManager();

    private ITTSEnvironment environment;

    private TTSManager() {
    }

    public static final class Companion {

        private Companion() {
        }

        public TTSManager getInstance() {
            return INSTANCE;
        }
    }

    public void initTTSManager(Context context, ITTSEnvironment environment, TTSCallback callback) {
        this.environment = environment;
        if (callback != null) {
            callback.onEvent(new TTSEvent(TTSEvent.EVENT_INIT_FAILED, "no speech synthesis engine"));
        }
    }

    public void start(String text, TTSSynthesisConfig config, TTSCallback callback) {
        if (callback != null) {
            callback.onEvent(new TTSEvent(TTSEvent.EVENT_FAILED, "no speech synthesis engine"));
        }
    }

    public void stop() {
    }
}
