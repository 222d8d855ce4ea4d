package com.sankuai.saas.common.util.drawable;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the app's drawable resource id for a drawable name; 0 when there is none. */
public class DrawableIdHelper {

    private static final DrawableIdHelper INSTANCE = new DrawableIdHelper();

    private final Map<String, Integer> ids = new ConcurrentHashMap<>();

    public static DrawableIdHelper getInstance() {
        return INSTANCE;
    }

    public int getDrawableId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String key = name.toLowerCase(Locale.ROOT).replace('-', '_');
        Integer cached = ids.get(key);
        if (cached != null) {
            return cached;
        }
        Context context = SaContext.getContext();
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        ids.put(key, id);
        return id;
    }
}
