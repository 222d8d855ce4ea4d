/*
 * Eagerly built singleton whose init, reset and setMode have empty bodies, so the calls
 * ConfigCenter makes on it change nothing. Its fields are final constants, and preferences is
 * always null.
 */
package com.meituan.android.common.pos;

import android.content.Context;
import android.content.SharedPreferences;

public class LocateModeCache {
    private static final LocateModeCache INSTANCE = new LocateModeCache();

    public static LocateModeCache getInstance() {
        return INSTANCE;
    }

    private LocateModeCache() {
    }

    private final SharedPreferences preferences = null;

    private final String modeCacheName = "locate_engine_mode";

    private final boolean modeFlag = false;

    private final String currentModeKey = "current_mode";

    private final int modeValue = 0;

    public void init(Context context) {
    }

    public void reset() {
    }

    public void setMode(Context context, int mode) {
    }
}
