package com.meituan.ai.speech.fusetts.callback;

/**
 * Receives every event of the TTS SDK: init, synthesis, playback and cache events, each as a
 * {@link TTSEvent} with its code.
 */
public interface TTSCallback {

    void onEvent(TTSEvent event);
}
