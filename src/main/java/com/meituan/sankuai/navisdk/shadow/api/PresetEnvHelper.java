/*
 * Returns false for any IPresetProvider, null included, without calling it.
 */
package com.meituan.sankuai.navisdk.shadow.api;

public final class PresetEnvHelper {

    public static boolean hasPresetEnv(IPresetProvider iPresetProvider) {
        return false;
    }
}
