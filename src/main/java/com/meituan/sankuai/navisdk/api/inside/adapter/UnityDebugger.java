/*
 * Boolean debug switches kept in SettingStorage, accepted only for keys that start with
 * DEBUGGER_PREFIX: sendMessage turns a key on, printDebug turns it off, and hasFeature reads it,
 * defaulting to false.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.interfaces.IUnityDebugger;
import com.meituan.sankuai.navisdk.setting.SettingStorage;

public class UnityDebugger implements IUnityDebugger {
    private static final String TAG = "UnityDebugger";

    // 调试项键，必须是 DEBUGGER_PREFIX 开头
    public static final String DEBUGGER_PREFIX = "UNITY_DEBUGGER_";

    // 调试项：是否强制走模拟器
    public static final String FORCE_EMULATOR_KEY = "UNITY_DEBUGGER_NAVIGATION_FORCE_EMULATOR";

    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    @NonNull
    private static final UnityDebugger INSTANCE = new UnityDebugger();

    @Override
    public void sendMessage(String key) {
        // A key without the prefix is ignored, so FORCE_EMULATOR_KEY is accepted while the same
        // name without UNITY_DEBUGGER_ is not.
        if (key == null || !key.startsWith(DEBUGGER_PREFIX)) {
            return;
        }

        SettingStorage.setBooleanSetting(key, true);
    }

    @Override
    public boolean hasFeature(String key) {
        if (key == null || !key.startsWith(DEBUGGER_PREFIX)) {
            return false;
        }

        return SettingStorage.getBooleanSetting(key, false);
    }

    @Override
    public void printDebug(String key) {
        if (key == null || !key.startsWith(DEBUGGER_PREFIX)) {
            return;
        }

        SettingStorage.setBooleanSetting(key, false);
    }

    @NonNull
    public static IUnityDebugger getInstance() {
        return INSTANCE;
    }
}
