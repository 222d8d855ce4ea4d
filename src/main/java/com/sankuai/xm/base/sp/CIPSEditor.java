/*
 * Adapts a CIPStorageCenter to the SharedPreferences.Editor interface, writing each put, remove
 * and clear straight to the storage as it is called. Nothing is buffered, so commit and apply have
 * nothing left to flush.
 */
package com.sankuai.xm.base.sp;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.Set;

public class CIPSEditor implements SharedPreferences.Editor {

    private com.meituan.android.cipstorage.CIPStorageCenter storage;

    public CIPSEditor(@NonNull CIPStorageCenter storage) {
        this.storage = storage;
    }

    @Override
    public SharedPreferences.Editor putString(String key, @Nullable String value) {
        storage.setString(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values) {
        storage.setStringSet(key, values);
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        storage.setInteger(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        storage.setLong(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        storage.setFloat(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        storage.setBoolean(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        storage.remove(key);
        return this;
    }

    @Override
    public SharedPreferences.Editor clear() {
        // Runs immediately and removes the whole storage object, so a put made earlier in the same
        // chain is lost as well.
        storage.removeStorageObject();
        return this;
    }

    @Override
    public boolean commit() {
        // The writes already happened in the put and remove calls. true is returned without
        // checking their outcome.
        return true;
    }

    /**
     * Intentionally empty, because every edit was written when it was made.
     */
    @Override
    public void apply() {

    }
}
