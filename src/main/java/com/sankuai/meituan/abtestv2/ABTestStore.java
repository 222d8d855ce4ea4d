/*
 * Loads the developer override map from CIPStorage. loadDevConfig reads a JSON string stored under
 * devConfigPrefName and parses it with Turbo into a String-to-String map. The whole read runs
 * under the class lock, so concurrent calls execute one at a time.
 */
package com.sankuai.meituan.abtestv2;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.util.HashMap;
import java.util.Map;

class ABTestStore {
    private static final String devConfigPrefName = "abtestv2_dev_config_pref";
    public static final String settingSwitcherPrefName = "abtestv2_setting_switcher_pref";

    public static Map<String, String> loadDevConfig(Context context) {
        synchronized (ABTestStore.class) {
            CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, "mtplatform_status", 2);
            CIPStorageSPAdapter cipStorageSPAdapter = CIPStorageSPAdapter.wrap(cipStorageCenter);
            Map<String, String> map = null;
            try {
                // When no entry exists, the empty-string default is passed to the parser like any
                // stored value.
                String json = cipStorageSPAdapter.getString(devConfigPrefName, "", "status");
                map = (Map<String, String>) Turbo.fromJson(TypeHelper.newParameterizedType(Map.class, String.class, String.class), json);
            } catch (JsonParseException e) {
                e.printStackTrace();
                // A JsonParseException is printed and replaced by an empty map; any other
                // exception propagates to the caller.
                map = new HashMap<>();
            }
            return map;
        }
    }
}
