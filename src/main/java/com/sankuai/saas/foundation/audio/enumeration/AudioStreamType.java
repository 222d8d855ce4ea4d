/*
 * Source-retained annotation that limits annotated ints to the eight AudioManager stream constants
 * listed, so lint can flag other values. It declares no constants of its own.
 */
package com.sankuai.saas.foundation.audio.enumeration;

import android.media.AudioManager;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING,
        AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
        AudioManager.STREAM_DTMF, AudioManager.STREAM_ACCESSIBILITY})
@Retention(RetentionPolicy.SOURCE)
public @interface AudioStreamType {

}
