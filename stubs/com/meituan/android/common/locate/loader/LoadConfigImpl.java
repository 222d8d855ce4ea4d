// Stand-in for the locating SDK's loader config: string key/value settings (gpsMinTime, gpsMinDistance, ...).
package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.LoadConfig;

import java.util.HashMap;
import java.util.Map;

public class LoadConfigImpl implements LoadConfig {

    private final Map<String, String> values = new HashMap<>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
