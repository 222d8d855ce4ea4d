/*
 * Abstract base for the speech engines in this package: init with a uuid and a completion
 * callback, play text with a result callback, and debug logs tagged with the concrete class name.
 */
package com.sankuai.saas.foundation.tts.internal;

import android.content.Context;

import com.sankuai.saas.common.util.log.SaLogger;

public abstract class BaseTTSPlayer {
    abstract void init(Context context, String uuid, PlayerInitCallBack callBack);

    abstract void playTTS(String text, PlayerPlayCallback callback);

    abstract boolean isInitialized();

    abstract boolean isPlaying();

    void log(String msg) {
        SaLogger.debug(getClass().getName(), msg);
    }
}
