package com.meituan.msi.api.audio;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of releaseCustomSoundEffect: the sample playCustomSoundEffect returned.
 */
@MsiSupport
public class ReleaseSoundEffectParam {
    public int soundId;
}
