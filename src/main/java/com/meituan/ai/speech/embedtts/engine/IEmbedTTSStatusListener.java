/*
 * Lifecycle events from EmbedTTS: initComplete after init, then start and complete around each
 * synthesis.
 */
package com.meituan.ai.speech.embedtts.engine;

import androidx.annotation.Keep;

@Keep
public interface IEmbedTTSStatusListener {
    @Keep
    void initComplete(boolean success);
    @Keep
    void start();
    @Keep
    void complete(boolean success);
}
