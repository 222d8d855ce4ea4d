/*
 * Implements IPresetProvider by delegating hasPresetEnv to PresetEnvHelper, passing itself; @Keep
 * preserves the class under code shrinking.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.api.IPresetProvider;
import com.meituan.sankuai.navisdk.shadow.api.PresetEnvHelper;

/**
 * 空，默认实现
 */
@Keep
public class EmptyPresetProvider implements IPresetProvider {
    @Override
    public boolean hasPresetEnv() {
        return PresetEnvHelper.hasPresetEnv(this);
    }
}
