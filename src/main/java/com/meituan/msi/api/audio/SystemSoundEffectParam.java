package com.meituan.msi.api.audio;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of playSystemSoundEffect: the ToneGenerator tone to play.
 */
@MsiSupport
public class SystemSoundEffectParam {
    public int soundId;
}
