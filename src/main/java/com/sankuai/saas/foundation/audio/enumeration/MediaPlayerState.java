/*
 * Source-only int states, numbered 0 to 4, for a media player's lifecycle: idle, preparing,
 * playing, then completed or error. Lint checks them where the annotation is used.
 */
package com.sankuai.saas.foundation.audio.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({MediaPlayerState.IDLE, MediaPlayerState.PREPARING, MediaPlayerState.PLAYING,
        MediaPlayerState.COMPLETED, MediaPlayerState.ERROR})
@Retention(RetentionPolicy.SOURCE)
public @interface MediaPlayerState {
    int IDLE = 0;
    int PREPARING = 1;
    int PLAYING = 2;
    int COMPLETED = 3;
    int ERROR = 4;
}
