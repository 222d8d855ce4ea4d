// Stand-in for the locating SDK's loader config type: string key/value settings (gpsMinTime, business_id, ...).
package com.meituan.android.common.locate;

public interface LoadConfig {

    void set(String key, String value);

    String get(String key);
}
