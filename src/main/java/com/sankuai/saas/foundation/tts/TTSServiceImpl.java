/*
 * TTSService implementation that hands playback and credential lookups to the TTSPlayerManager
 * singleton and supplies TTSInitTask, under the TTS_INIT_TASK id, as its init task.
 */
package com.sankuai.saas.foundation.tts;

import com.meituan.android.aurora.AuroraTask;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.foundation.tts.internal.TTSPlayerManager;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import org.jetbrains.annotations.NotNull;

import rx.Observable;

@Service(service = TTSService.class)
final class TTSServiceImpl extends ABundleService implements TTSService {

    @Override
    public Observable<Integer> playText(@NotNull String text, AudioExtInfo extInfo) {
        // Playback starts here, when playText is called, and the returned Observable only carries
        // the state that is already known; subscribing does not start playback again.
        int state = TTSPlayerManager.getInstance().playTTS(text, extInfo);
        return Observable.just(state);
    }

    @Override
    protected AuroraTask genInitTask() {
        return new TTSInitTask(TTS_INIT_TASK);
    }

    @Override
    public String getTtsClientId() {
        return TTSPlayerManager.getInstance().getTtsClientId();
    }

    @Override
    public String getTtsClientSecret() {
        return TTSPlayerManager.getInstance().getTtsClientSecret();
    }
}
