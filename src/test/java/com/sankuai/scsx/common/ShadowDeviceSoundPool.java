package com.sankuai.scsx.common;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;

/**
 * The device's sound decoding for the app's sound pools: a sound loaded from a file it can read
 * loads, one it can't read fails, and the pool's load listener hears it afterwards, as on a device
 * (the host's pools never finish a load by themselves).
 */
@Implements(SoundPool.class)
public class ShadowDeviceSoundPool extends ShadowSoundPool {

    @Implementation
    @Override
    protected int load(String path, int priority) {
        int id = super.load(path, priority);
        boolean loads = new File(path).canRead();
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, loads));
        return id;
    }
}
