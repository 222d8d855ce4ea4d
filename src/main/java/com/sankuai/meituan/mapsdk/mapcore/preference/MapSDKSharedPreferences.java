/*
 * Stores the map SDK's last Horn config under a fixed key, in a named store from the storage
 * center opened on the service center's context. The single instance is made lazily with
 * double-checked locking on a volatile field.
 */
package com.sankuai.meituan.mapsdk.mapcore.preference;

import android.content.SharedPreferences;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;

/**
 * The map SDK's own preferences (in the storage center, as StorageHelper's are); HornHelper keeps
 * the last Horn config here.
 */
public final class MapSDKSharedPreferences {

    private static final String CACHE_NAME = "mtmap_sdk";
    private static final String KEY_HORN_CONFIG = "horn_config";

    private static volatile MapSDKSharedPreferences instance;

    private MapSDKSharedPreferences() {
    }

    public static MapSDKSharedPreferences getInstance() {
        if (instance == null) {
            synchronized (MapSDKSharedPreferences.class) {
                if (instance == null) {
                    instance = new MapSDKSharedPreferences();
                }
            }
        }
        return instance;
    }

    public void setHornConfig(String config) {
        // Opens the store on each call, using the context that MTMapServiceCenter.init stored.
        SharedPreferences preferences = CIPStorageCenter.instance(MTMapServiceCenter.getContext(), CACHE_NAME, 2).asSharedPreferences();
        // apply() updates in memory at once and writes to disk in the background.
        preferences.edit().putString(KEY_HORN_CONFIG, config).apply();
    }
}
