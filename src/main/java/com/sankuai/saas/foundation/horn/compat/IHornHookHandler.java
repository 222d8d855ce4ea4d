/*
 * Maps a non-null hash to a biz-type query result map, or null.
 */
package com.sankuai.saas.foundation.horn.compat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface IHornHookHandler {
    @Nullable
    Map<String, Object> handleBizTypeQuery(@NonNull String hash);
}
