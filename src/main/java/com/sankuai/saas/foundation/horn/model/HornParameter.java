/*
 * Mutable holder of key, config file and default; valid only with non-empty key.
 */
package com.sankuai.saas.foundation.horn.model;

import android.text.TextUtils;

public final class HornParameter<T> {
    public String key;
    public String configFile;
    public T defaultValue;

    public boolean isValid() {
        return !TextUtils.isEmpty(key);
    }
}
