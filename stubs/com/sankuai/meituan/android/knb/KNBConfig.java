// Stand-in for the web container's remote config (no config server here): every key reads its default.
package com.sankuai.meituan.android.knb;

import java.util.Collections;
import java.util.List;

public final class KNBConfig {

    public static final List<String> DEFAULT_WHITE_LIST = Collections.emptyList();

    private KNBConfig() {
    }

    public static List<String> getStringListConfig(String key, List<String> defaultValue) {
        return defaultValue;
    }
}
