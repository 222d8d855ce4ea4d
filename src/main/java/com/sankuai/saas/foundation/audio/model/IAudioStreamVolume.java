/*
 * Read-only view of one stream's volume: non-negative current and maximum levels and their ratio,
 * annotated to stay within 0 to 1.
 */
package com.sankuai.saas.foundation.audio.model;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;

/**
 * 用于表示某个音频流的音量
 */
public interface IAudioStreamVolume {

    @IntRange(from = 0)
    int getMaxVolume();

    @IntRange(from = 0)
    int getCurrentVolume();

    @FloatRange(from = 0, to = 1)
    double getVolumeRate();

}
