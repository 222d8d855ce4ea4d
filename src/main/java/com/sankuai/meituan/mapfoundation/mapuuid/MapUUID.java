package com.sankuai.meituan.mapfoundation.mapuuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sankuai.meituan.mapfoundation.base.MapFoundation;
import com.sankuai.meituan.mapfoundation.common.FoundationConstants;

import java.util.UUID;

/**
 * The map SDK's device id: made once (from the token the host hands in at first start, else a
 * random one) and kept in the foundation's preferences, so later starts read back the same id.
 */
public final class MapUUID {
    private static final String PREFS = "mapfoundation_uuid";
    private static final String KEY = "uuid";
    private static volatile String uuid;

    private MapUUID() {
    }

    public static synchronized void init(String preToken) {
        Context context = MapFoundation.getContext();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs == null ? null : prefs.getString(KEY, null);
        if (!TextUtils.isEmpty(saved)) {
            uuid = saved;
            return;
        }
        if (!TextUtils.isEmpty(preToken) && !FoundationConstants.DEFAULT_VALUE.equals(preToken)) {
            uuid = preToken;
        }
        if (prefs != null) {
            prefs.edit().putString(KEY, getUUID()).apply();
        }
    }

    public static synchronized String getUUID() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /** The union id the monitor reports under: the same device id. */
    public static String getUnionId() {
        return getUUID();
    }
}
