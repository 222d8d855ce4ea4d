// Stand-in for the analytics SDK's data-quality reporter: logs the val_lab keys dropped for holding no finite number.
package com.meituan.android.common.statistics.cat;

import android.util.Log;

import org.json.JSONArray;

public final class CatLabReporter {

    private static final CatLabReporter INSTANCE = new CatLabReporter();

    public static CatLabReporter getInstance() {
        return INSTANCE;
    }

    public void reportInvalidNumKeys(String nt, String cid, String bid, JSONArray keys) {
        if (keys != null && keys.length() > 0) {
            Log.w("CatLabReporter", "invalid numbers in val_lab of " + cid + "/" + bid + ": " + keys);
        }
    }
}
