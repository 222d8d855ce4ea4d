package com.sankuai.saas.foundation.robust.compat;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 提供附加参数，用于补充Robust的上报参数。
 */
public interface IRobustHookHandler {
    /**
     * @return 附加字段，已存在的同名参数不会被覆盖
     */
    @Nullable
    Map<String, String> getExtraParams();
}
