/*
 * Reports to the shadow preset-provider interface that a preset environment is always available.
 */
package com.meituan.sankuai.navisdk.preset;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.api.IPresetProvider;

@Keep
public class MtNaviPreset implements IPresetProvider {
    @Override
    public boolean hasPresetEnv() {
        return true;
    }
}
