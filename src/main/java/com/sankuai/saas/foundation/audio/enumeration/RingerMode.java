/*
 * Source-only annotation that limits annotated ints to the three AudioManager ringer modes
 * (normal, vibrate and silent), so lint can flag any other value.
 */
package com.sankuai.saas.foundation.audio.enumeration;

import android.media.AudioManager;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT})
@Retention(RetentionPolicy.SOURCE)
public @interface RingerMode {
    //AudioManager.RINGER_MODE_NORMAL 正常模式
    //AudioManager.RINGER_MODE_VIBRATE 振动模式
    //AudioManager.RINGER_MODE_SILENT 静音模式
}
