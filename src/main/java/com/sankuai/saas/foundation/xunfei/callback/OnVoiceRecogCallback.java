/*
 * Listener for one voice recognition session: speech start and end, volume changes, the full
 * result or an error.
 */
package com.sankuai.saas.foundation.xunfei.callback;

import androidx.annotation.Nullable;

public interface OnVoiceRecogCallback {

    void onBeginSpeech();

    void onEndSpeech();

    void onError(String errorCode, @Nullable Throwable errorMessage);

    void onFullResult(String fullResult);

    void onVolumeChanged(int volume);
}
