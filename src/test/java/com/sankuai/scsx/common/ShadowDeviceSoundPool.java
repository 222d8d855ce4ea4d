package com.sankuai.scsx.common;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;

/**
 * The device's sound decoding for the app's sound pools: a sound loaded from a file it can read
 * loads, one it can't read fails, and the pool's load listener hears it afterwards, as on a device
 * (the host's pools never finish a load by themselves). Each sound played is printed as
 * {@code -- sound: NAME} (its file's or raw resource's name).
 */
@Implements(SoundPool.class)
public class ShadowDeviceSoundPool extends ShadowSoundPool {

    private final SparseArray<String> names = new SparseArray<>();

    @Implementation
    @Override
    protected int load(String path, int priority) {
        int id = super.load(path, priority);
        names.put(id, new File(path).getName());
        boolean loads = new File(path).canRead();
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, loads));
        return id;
    }

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        int id = super.load(context, resId, priority);
        names.put(id, context.getResources().getResourceEntryName(resId));
        return id;
    }

    @Implementation
    @Override
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
        System.out.println("-- sound: " + names.get(soundID));
        return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
    }
}
