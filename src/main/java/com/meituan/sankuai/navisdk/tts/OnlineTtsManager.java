package com.meituan.sankuai.navisdk.tts;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;

/**
 * Online TTS, chosen when the cloud config turns it on. This build has no online speech service
 * of its own, so it speaks through the device's synthesizer the way the offline engine does.
 */
public class OnlineTtsManager extends OldTtsManager {

    public OnlineTtsManager(@NonNull ICallManager callManager) {
        super(callManager);
    }
}
