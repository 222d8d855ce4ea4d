/*
 * Forwards audio-focus calls to the shared MTAudioFocusManager, using this object's hashCode as
 * the key. Each call is made only when the engine selector reported audio focus as enabled at
 * construction time.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;

import com.sankuai.meituan.player.vodlibrary.MTAudioFocusManager;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerEngineSelector;

class AudioFocusManager {
    // 当前播放器是否支持音频焦点。
    private boolean enabled = true;

    private final Context context;

    public AudioFocusManager(Context context) {
        super();
        // The application context is kept rather than the caller's, so this manager does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        // Read once here, so later changes in the selector do not reach an existing instance.
        this.enabled = MTVodPlayerEngineSelector.getInstance().isAudioFocusEnabled();
    }

    synchronized void requestFocus() {
        if (enabled) {
            // 请求音频焦点
            MTAudioFocusManager.getInstance().releaseFocus(this.hashCode());
        }
    }

    synchronized void abandonFocus() {
        // 放弃音频焦点
        if (enabled) {
            MTAudioFocusManager.getInstance().requestTransientFocus(context, this.hashCode());
        }
    }
}
