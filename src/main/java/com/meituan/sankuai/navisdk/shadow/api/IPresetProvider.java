/*
 * Answers whether a preset environment exists.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.Keep;

@Keep
public interface IPresetProvider {
    /**
     * 是否有预置环境
     */
    boolean hasPresetEnv();
}
