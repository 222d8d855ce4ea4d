/*
 * A single process-wide instance, created on first use through a holder class, stores named maps
 * of extra information. putExtraInfo replaces any earlier map under the same key, and getExtraInfo
 * returns the live map itself.
 */
package com.dianping.util;

import java.util.HashMap;
import java.util.Map;

public class CrashExtraInfoManager {

    private CrashExtraInfoManager() {
    }

    private Map<String, Map<String, Object>> extraInfo = new HashMap<>();

    private static class SingletonHolder {
        public static final CrashExtraInfoManager INSTANCE = new CrashExtraInfoManager();
    }

    public static CrashExtraInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Map<String, Map<String, Object>> getExtraInfo() {
        return extraInfo;
    }

    public void putExtraInfo(String key, Map<String, Object> info) {
        extraInfo.put(key, info);
    }
}
