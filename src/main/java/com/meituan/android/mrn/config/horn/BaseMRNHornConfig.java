/*
 * Holds one Horn config value of type T, parsed from JSON with Gson. The constructor first parses
 * the copy cached under the key, then registers for Horn updates. Each successful, non-empty
 * update is parsed and written back to the cache, so the next start begins from the latest string.
 * value stays null until some data parses.
 */
package com.meituan.android.mrn.config.horn;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.common.logging.FLog;
import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;

public abstract class BaseMRNHornConfig<T> implements HornCallback {
    protected T value;
    protected String key;
    protected Class<T> type;

    protected BaseMRNHornConfig(@NonNull String key, @NonNull Class<T> type) {
        this.key = key;
        this.type = type;
        // 先解析本地缓存的配置数据，再注册 Horn 监听
        String defaultConfig = MRNCIPStorageCenter.getString2(AppContextGetter.getAppContext(), key, "");
        parseConfigData(defaultConfig);
        Horn.register(key, this);
    }

    private void parseConfigData(String data) {
        FLog.i("[BaseMRNHornConfig@parseHornConfigData]", " result: " + data);
        // Empty data leaves the current value unchanged.
        if (!TextUtils.isEmpty(data)) {
            try {
                value = new Gson().fromJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChanged(boolean success, String result) {
        if (success && !TextUtils.isEmpty(result)) {
            parseConfigData(result);
            // The raw string is cached even when parsing it failed, since parseConfigData swallows
            // the exception.
            MRNCIPStorageCenter.setString2(AppContextGetter.getAppContext(), key, result);
        }
    }

    public T getValue() {
        return this.value;
    }
}
