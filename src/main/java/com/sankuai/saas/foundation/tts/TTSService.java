/*
 * Text-to-speech service contract: playText emits a state code, which TTSMRNModule treats as
 * success only when it is 1, and TTS_INIT_TASK is the init task id.
 */
package com.sankuai.saas.foundation.tts;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.framework.service.annotation.DefInt;

import rx.Observable;

public interface TTSService {

    String TTS_INIT_TASK = "TTS_INIT_TASK";

    @DefInt(2)
    Observable<Integer> playText(@NonNull String ttsText, @NonNull AudioExtInfo audioInfo);

    String getTtsClientId();

    String getTtsClientSecret();
}
