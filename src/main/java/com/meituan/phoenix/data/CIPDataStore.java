/*
 * Persists per-key data as JSON strings in a single CIPStorageCenter store, using Gson to write on
 * save and to parse on read. An empty key reads as null and fails to save, and a missing or empty
 * stored string also reads as null.
 */
package com.meituan.phoenix.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.phoenix.Phoenix;

public class CIPDataStore {
    private static final String storeName = "phoenix_store_key";

    public static PhoenixData getData(String key) {
        if (TextUtils.isEmpty(key)){
            return null;
        }
        CIPStorageCenter storage = getStorage();
        String json = storage.getString(key, null);
        if (TextUtils.isEmpty(json)){
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(json, PhoenixData.class);
    }

    public static boolean saveData(String key, PhoenixData data) {
        if (TextUtils.isEmpty(key)){
            return false;
        }
        CIPStorageCenter storage = getStorage();

        Gson gson = new Gson();
        String json = gson.toJson(data);

        return storage.setString(key, json);
    }

    private static CIPStorageCenter getStorage() {
        // Looks up the store through the shared Phoenix.context on every call rather than keeping
        // a reference.
        return CIPStorageCenter.instance(Phoenix.context, storeName, 1);
    }

}
