/*
 * Builds config registrations on top of ConfigManager. Each key gets an ordered list of value
 * slots and is registered on the shared instance. The list holds a debug slot (debug environments
 * only), a slot on hornHandler named after the suffixed config name, and a custom slot. Each
 * handler is shared by all slots of its kind. Keys passed to hornHandler carry the suffix from the
 * options or, by default, "_" plus the app name.
 */
package com.meituan.android.mrn.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.meituan.android.mrn.config.handler.CustomConfigHandler;
import com.meituan.android.mrn.config.handler.CustomValueSlot;
import com.meituan.android.mrn.config.handler.DebugConfigHandler;
import com.meituan.android.mrn.config.handler.DebugValueSlot;
import com.meituan.android.mrn.config.handler.HornConfigHandler;
import com.meituan.android.mrn.config.handler.HornValueSlot;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;
import com.meituan.android.mrn.utils.config.ValueSlot;

import java.lang.reflect.Type;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * mrn 统一的配置管理类
 */
public class MRNFeatureConfigManager extends ConfigManager {

    public static final MRNFeatureConfigManager instance = new MRNFeatureConfigManager();

    public static final HornConfigHandler hornHandler = new HornConfigHandler();

    public static final DebugConfigHandler debugHandler = new DebugConfigHandler();

    public static final CustomConfigHandler customHandler = new CustomConfigHandler();

    /**
     * Example: key "mrn_x" with null options or a null keySuffix and app name "group" becomes
     * "mrn_x_group". An empty keySuffix leaves the key unchanged because the append is skipped.
     */
    public static String getFullKey(String key, ConfigOptions options) {
        String suffix = options != null ?
                options.keySuffix :
                null;
        if (suffix == null) {
            //mrn 有单独的后缀逻辑
            suffix = "_" + AppProvider.getInstance().getAppName();
        }
        if (!TextUtils.isEmpty(suffix)) {
            key += suffix;
        }
        return key;
    }


    /**
     * Reads the raw JSON for the suffixed key straight from hornHandler, without slots or
     * defaults.
     */
    public JsonObject getJsonConfig(String key, ConfigOptions options) {
        JsonObject json = hornHandler.getConfigJson(getFullKey(key, options));
        return json;
    }

    /**
     * configName, not the registration key, is suffixed and handed to hornHandler. simpleName
     * becomes the slot's description.
     */
    public static ValueSlot createSlot(String configName, String simpleName, ConfigOptions options) {
        return createHornSlot(getFullKey(configName, options), simpleName);
    }


    public static ValueSlot createHornSlot(String key, String desc) {
        return new HornValueSlot(hornHandler, key, desc);
    }

    public static ValueSlot createDebugSlot(String key) {
        return new DebugValueSlot(debugHandler, key);
    }

    public static ValueSlot createCustomSlot(String key) {
        return new CustomValueSlot(customHandler, key);
    }

    /**
     * @param key         配置key
     * @param configType  type，如果是普通的结构体，请使用Class。如果是集合对象，请使用TypeToken<List<String>>  {}.getType()
     * @param defValue    默认值
     * @param configName  horn配置名
     * @param description 配置描述
     */
    public static void registerConfig(@NonNull String key,
                                      @NonNull Type configType,
                                      Object defValue,
                                      @NonNull String configName,
                                      String description) {
        registerConfigWithOptions(key, configType, defValue, configName, description, null);
    }

    /**
     * @param key         配置key
     * @param configType  type，如果是普通的结构体，请使用Class。如果是集合对象，请使用TypeToken<List<String>>  {}.getType()
     * @param defValue    默认值
     * @param configName  horn配置名
     * @param description 配置描述
     * @param options     配置项
     */
    public static void registerConfigWithOptions(@NonNull String key,
                                                 @NonNull Type configType,
                                                 Object defValue,
                                                 @NonNull String configName,
                                                 @Nullable String description,
                                                 @Nullable ConfigOptions options) {
        // 依次加入 debug、horn、custom 三个配置源
        List<ValueSlot> slots = new ArrayList<>();
        // The debug slot is added, first in the list, only in debug environments.
        if (Environments.isDebug()) {
            slots.add(createDebugSlot(key));
        }
        String simpleKey;
        // Takes the text after the last dot, so "a.b.enableX" gives "enableX". A key without a dot
        // is used whole.
        int index = key.lastIndexOf('.');
        if (index != -1) {
            simpleKey = key.substring(index + 1);
        } else {
            simpleKey = key;
        }
        slots.add(createSlot(configName, simpleKey, options));
        slots.add(createCustomSlot(key));
        // Slots go in as added: debug if present, then the hornHandler slot, then the custom slot.
        instance.register(key, description, configType, defValue, slots, options);
    }

    /**
     * Membership test that wrapContains delegates to.
     */
    public interface IContains {
        boolean contains(Object object);
    }

    /**
     * Returns a list that reports size 0 and null for every index but answers contains through the
     * callback. Iterating it yields nothing, so it only serves code that calls contains.
     */
    public static <T> List<T> wrapContains(IContains contains) {
        return new AbstractList<T>() {
            @Override
            public T get(int index) {
                return null;
            }

            @Override
            public int size() {
                return 0;
            }

            @Override
            public boolean contains(Object object) {
                return contains.contains(object);
            }

        };
    }
}
