/*
 * Source-only int constants for the commands an intent can carry to the audio player service.
 * @IntDef lets lint flag any other int where this annotation is applied.
 */
package com.sankuai.saas.foundation.audio.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AudioAction.PLAY,
        AudioAction.ABORT,
        AudioAction.PLAY_INSTANT,
        AudioAction.ABORT_INSTANT})
@Retention(RetentionPolicy.SOURCE)
public @interface AudioAction {
    // 加入队列进播
    int PLAY = 1;
    // 从队列中移除
    int ABORT = 2;
    // 直接叫号
    int PLAY_INSTANT = 3;
    // 直接从播放移除
    int ABORT_INSTANT = 4;
}
